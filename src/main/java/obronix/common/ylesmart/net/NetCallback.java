/*
 * Default callback for network results: it only logs failures and response strings, and subclasses
 * can override either method.
 */
package obronix.common.ylesmart.net;

import android.util.Log;

public class NetCallback {

	public void onFailure(Exception e) {
		Log.e("debug_onFailure", String.valueOf(e.getMessage()));
	}
	
	public void onResponse(String str){
		Log.i("debug_onResponse_string", str.toString());
	}
}
