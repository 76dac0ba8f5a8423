package com.luck.picture.lib.config;

/**
 * Stand-in for the image picker library's media types (the library is not served by a registry).
 */
public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    /** The MIME type the system picker is asked for. */
    public static String toMime(int type) {
        return type == 1 ? "image/*" : "*/*";
    }
}
