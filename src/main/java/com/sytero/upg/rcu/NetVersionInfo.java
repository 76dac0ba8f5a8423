/*
 * Read-only holder of one entry in RCURespData's list; size is kept as text, not as a number.
 */
package com.sytero.upg.rcu;

/**
 * One app version offered by the server: "x.y.z", the package size in bytes and where to get it.
 */
public class NetVersionInfo {
    private String version;
    private String size;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getDownload_url() {
        return download_url;
    }

    @Override
    public String toString() {
        return "NetVersionInfo{version=" + version + ", size=" + size + ", download_url=" + download_url + "}";
    }
}
