/*
 * Parses a JSON reply envelope into errorCode, remark and the raw data string, which is kept for
 * later parsing.
 */
package obronix.common.ylesmart.net;

import org.json.JSONException;
import org.json.JSONObject;

public class NetData {
	public int errorCode = 0;
	public String remark = "";
	public String jsonArray = "[]";	//jsonArray,json
	
	public static NetData parserFromJson(String json){
		NetData netData = new NetData();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			netData.errorCode = jsonObject.getInt("errorCode");
			netData.remark = jsonObject.getString("remark");
			netData.jsonArray = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields read before the failure keep their values, and jsonArray falls back to an
			// empty array.
			netData.jsonArray = "[]";
		}
		
		
		return netData;
	}
}
