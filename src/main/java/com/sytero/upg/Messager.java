/*
 * Adapts a bean of type N into a download URL, a file size, and an optional name and package name.
 */
package com.sytero.upg;

public abstract class  Messager<N> {

    public abstract String returnDownloadUrl(N bean);

    public String returnName(N bean){
        return "";
    }

    public String returnPaakageName(N bean){
        return "";
    }

    public abstract long returnFileSize(N bean);
}
