package com.luck.picture.lib.config;

/**
 * Stand-in for the image picker library's constants (the library is not served by a registry).
 */
public final class PictureConfig {

    /** Request code of the picker. */
    public static final int CHOOSE_REQUEST = 188;
    /** One picture only. */
    public static final int SINGLE = 1;
}
