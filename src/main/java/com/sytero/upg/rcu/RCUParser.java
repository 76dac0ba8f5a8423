/*
 * Parses the server JSON into RCURespData with Gson, and leaves the upgrade decision and the
 * reading of the local version to subclasses.
 */
package com.sytero.upg.rcu;

import com.google.gson.Gson;
import com.sytero.upg.core.BaseParser;

public abstract class RCUParser<L  extends LocalVersionInfo_2> implements BaseParser<RCURespData,L>{

    @Override
    public RCURespData parserFromNet(String jsonStr){
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, RCURespData.class);
    }

    @Override
    public abstract boolean isEnableUpg(RCURespData netInfo, L localInfo);

    public abstract L parserFromLocal();
}
