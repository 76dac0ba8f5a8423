/*
 * Top-level holder of the version lookup answer; getData returns null when no list was set.
 */
package com.sytero.upg.rcu;

import java.util.List;

/**
 * Answer of the app-version lookup: {"data":[{"version","size","download_url"}]}.
 */
public class RCURespData {
    private List<NetVersionInfo> data;

    public List<NetVersionInfo> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RCURespData{data=" + data + "}";
    }
}
