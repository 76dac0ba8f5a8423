/*
 * Wraps a server JSON reply, keeping the raw text together with its required message and errorCode
 * fields.
 */
package obronix.common.ylesmart.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	public int errorCode;
	public String message;
	public String jsonStr;

	public static Result getResult(String json) throws JSONException {
		Result result = new Result();
		try {
			result.jsonStr = json;
			JSONObject object = new JSONObject(json);
			// A missing key throws JSONException, which reaches the caller unchanged.
			result.message = object.getString("message");
			result.errorCode = object.getInt("errorCode");
		} catch (JSONException e) {
			throw e;
		}

		return result;
	}
}
