/*
 * Receives the parsed server model with the raw body, and logs failures unless overridden.
 */
package com.sytero.upg.core;

import android.util.Log;

public abstract class NetCallback<N> {
    public abstract void onResponse(N netModel,String response);
    public void onFailure(Exception e){
        Log.e("debug_onFailure",String.valueOf(e.getMessage()));
    }
}
