/*
 * Turns response text into model M and decides an upgrade against local L.
 */
package com.sytero.upg.core;

public interface BaseParser<M, L> {
    public M parserFromNet(String jsonStr);
    public boolean isEnableUpg(M netInfo, L localInfo);
}
