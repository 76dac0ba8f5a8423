/*
 * Sends HTTP POST requests and returns the response body entity. If building or executing the
 * request throws, it returns null. Each call makes its own Apache client, and no state is kept
 * between calls. One overload form-encodes name/value pairs as UTF-8, and the other posts an
 * entity the caller has already built. Both add the shared User_Agent header.
 */
package obronix.common.ylesmart.net;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
		private static final String TAG = "HttpUtils处理类";
		public static final String User_Agent = "";

		public static HttpEntity post(String url, List<NameValuePair> param) {
			HttpEntity httpEntity=null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// The pairs are encoded as UTF-8 so they match the charset that the Content-Type
				// header declares just below.
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				 httpPost.setHeader("Content-Type",
				           "application/x-www-form-urlencoded; charset=utf-8");
				 httpPost.addHeader("User-Agent", User_Agent);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				 httpEntity = httpResponse.getEntity();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// The exception is only printed, so callers must check for a null entity.
			return httpEntity;
		}	
		
		public static HttpEntity post(String url, HttpEntity entity) {
			HttpEntity httpEntity=null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(entity);
				httpPost.addHeader("User-Agent", User_Agent);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				 httpEntity = httpResponse.getEntity();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return httpEntity;
		}	
		

}
