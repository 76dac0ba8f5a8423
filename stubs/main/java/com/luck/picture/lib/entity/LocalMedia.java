package com.luck.picture.lib.entity;

/**
 * Stand-in for the image picker library's picked item (the library is not served by a registry):
 * the picked image and the path of its compressed copy.
 */
public class LocalMedia {

    private String path;
    private String compressPath;

    public LocalMedia(String path, String compressPath) {
        // path holds the picked content URI string, not a file path.
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
