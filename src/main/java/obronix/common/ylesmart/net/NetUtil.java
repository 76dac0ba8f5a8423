/*
 * Client-side wrapper for the app's HTTP server: static methods send account, profile,
 * health-measurement, sport, feedback and firmware requests and report the raw response text to a
 * NetCallback. Two dispatch paths exist. Short form posts go through the shared OKHttpUtil with an
 * OkHttp Callback built by resolveJson. Heavier requests run a blocking HttpUtil.post on a
 * background thread and call the NetCallback from that thread. Account context (login phone, user
 * id) is read from shared preferences when each request is built, and endpoint URLs come from the
 * inherited NetConfig fields.
 */
package obronix.common.ylesmart.net;

import android.text.TextUtils;
import android.util.Log;

import com.sytero.modes.net.OKHttpUtil;
import com.sytero.utils.Loger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

/**
 * All members are static, so every caller shares the same HTTP client, thread pool and per-thread
 * date formatters.
 */
public class NetUtil extends NetConfig {

	/**
	 * One OKHttpUtil instance obtained once at class load and reused by every asynchronous GET and
	 * POST below.
	 */
	private static OKHttpUtil okHttpUtil = OKHttpUtil.getInstance();
	/**
	 * Unbounded pool: a new thread is created whenever no idle one is free, and idle threads are
	 * reused, so many concurrent uploads each get their own worker.
	 */
	static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	/**
	 * SimpleDateFormat is not thread-safe, so each pool thread gets its own copy through
	 * ThreadLocal. It formats in the device's default time zone, producing values such as
	 * "2016-01-01 18:37" for the detectTime field.
	 */
	private static ThreadLocal<SimpleDateFormat> yyyymmddhhmm = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
	};
	/**
	 * Eight-digit date with hours and minutes dropped. Every upload made on the same local day
	 * therefore produces the same date value.
	 */
	private static final ThreadLocal<SimpleDateFormat> uploadSportDate = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMdd");
		}
	};
	
	//临时协议
	public static void tmpURL(NetCallback callback) {
		// The raw requestHost URL is fetched with GET; the body text reaches the callback through
		// resolveJson.
		okHttpUtil.asyncGetRequest(requestHost, resolveJson(callback));
	}

	/**
	 * Unlike the other methods, the caller's own OkHttp Callback is passed straight through, so it
	 * receives the raw Response rather than a string.
	 */
	public static void getWeather(String url, Callback callback) {
		okHttpUtil.asyncGetRequest(url, callback);
	}
	
	/**
	 * 协议：手机号是否已经注册
	 * @param phone
	 */
	public static void phoneHasReg(String phone, final NetCallback callback) {
		// Form parameters are passed as OKHttpUtil.Param pairs; the reply string or the exception
		// is routed to the NetCallback by resolveJson.
		okHttpUtil.asyncPostRequest(phoneHasRegister, resolveJson(callback), new OKHttpUtil.Param("strMobile", phone));
	}
	
	/**
	 * 协议：手机号码注册
	 * @param phone
	 * @param pwd
	 * @param callback
	 */
	public static void phoneRegister(String phone, String regionCode, String pwd, final NetCallback callback){
		okHttpUtil.asyncPostRequest(phoneRegister, resolveJson(callback), 
				new OKHttpUtil.Param("strMobile", phone), new OKHttpUtil.Param("regionCode", regionCode), new OKHttpUtil.Param("strPW", pwd));
	}
	
	
	/**
	 * 协议：手机登陆
	 * @param phone
	 * @param pwd
	 * @param callback
	 */
	public static void loginByPhone(String phone, String pwd, final NetCallback callback){
		Log.e("debug_phoen", phone+"=="+phone.length());
		Log.e("debug_pwd", "=="+pwd.length());
		okHttpUtil.asyncPostRequest(phoneLogin, resolveJson(callback), new OKHttpUtil.Param("strMobile", phone), new OKHttpUtil.Param("strPW", pwd));
	}

	public static void updatePwdByPhone(String phone, String pwd, String newPwd, NetCallback callback) {
		okHttpUtil.asyncPostRequest(phoneChangePwd, resolveJson(callback), 
				new OKHttpUtil.Param("strMobile", phone), new OKHttpUtil.Param("oldPassword", pwd), new OKHttpUtil.Param("newPassword", newPwd));
	}
	
	public static void updateBondPhone(String phone, String pwd, String newPhone, NetCallback callback) {
		okHttpUtil.asyncPostRequest(updateBondPhone, resolveJson(callback), new OKHttpUtil.Param("strMobile", phone),
				new OKHttpUtil.Param("strPW", pwd), new OKHttpUtil.Param("newStrMobile", newPhone));
	}
	
	/**
	 * Read fresh from shared preferences on every call. Requests built on worker threads therefore
	 * use whatever login is stored at send time, not at the time the method was called.
	 */
	public static String loginPhone(){
		return SharePreferenceLogin.readShareMember(App.getApp()).login;
	}
	
	
	/**
	 * Returns the userId field of the stored UserInfo, read at call time like loginPhone.
	 */
	public static String userId(){
		UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
		return userInfo.userId;
	}
	
	/**
	 * The profile is serialized with UserInfo.toJson and sent as the single strUserInfo form
	 * field, keyed by the stored login phone rather than by any phone inside userInfo.
	 */
	public static void updateUserInfo(final UserInfo userInfo, final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String url = updateUserInfo;
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone()));
					paramList.add(new BasicNameValuePair("strUserInfo",userInfo.toJson()));
					Log.e("debug_strUserInfo", userInfo.toJson());
					Log.e("debug_paraList1", paramList.toString());
					// Blocking call made on the pool thread; any exception here or while reading
					// the entity goes to onFailure instead of onResponse, never to both.
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					
					if(callback!=null){
						callback.onResponse(EntityUtils.toString(httpEntity));
					}
				} catch (Exception e) {
					if(callback!=null){
						callback.onFailure(e);
					}
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * A null callback is allowed: the request is still sent and the outcome is only printed.
	 */
	public static void submitFeedback(final UserInfo user, final String msg, final NetCallback callback) {
		cachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The URL is built from requestHost plus a fixed path ending in "?", and the
					// form pairs are supplied separately to HttpUtil.post.
					String url = requestHost + "/user/AppendFeedback?";
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone()));
					paramList.add(new BasicNameValuePair("userId",user.userId));
					paramList.add(new BasicNameValuePair("content",msg));
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					if(callback!=null){
						callback.onResponse(resultJson);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(callback!=null){
						callback.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Posts the phone number and a message text to the SMS endpoint; the callback gets the
	 * server's reply string.
	 */
	public static void sendPhoneForGetCode(final String phone, final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = requestHost + "/user/sendSms?";
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",phone ));
					// The string resource is formatted with the literal "$@$" as its argument, so
					// no code is generated or inserted on the device.
					String string = App.getApp().getString(R.string.format_sms_code,"$@$");
					Loger.e("debug-->"+string);
					Loger.e("debug-->"+phone);
					paramList.add(new BasicNameValuePair("content", string));
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String sendSmsResult = EntityUtils.toString(httpEntity);
					if(callback!=null){
						callback.onResponse(sendSmsResult);
					}
					System.out.println("发送短信:"+sendSmsResult);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(123);
					if(callback!=null){
						callback.onFailure(e);
					}
				}
			}
		});
	}

	/**
	 * The phone, the validation code and the new password are posted together in one request. The
	 * server's reply, whatever it says, is passed to onResponse.
	 */
	public static void resetPwd(final String phone, final String code, final String pwd, final NetCallback callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = requestHost + "/user/ChangePasswordByMobile?";
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",phone ));
					paramList.add(new BasicNameValuePair("validationCode", code));
					paramList.add(new BasicNameValuePair("newPassword", pwd));
					
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					if(callback!=null){
						Log.e("debug_resultJson", resultJson);
						callback.onResponse(resultJson);
					}
				}catch (Exception e) {
					e.printStackTrace();
					if(callback!=null){
						callback.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * 上传血氧和心率
	 */
	public static void uploadRateValue(final String rate, final String ox,final long detectTime, final NetCallback callback){
		// The callback is invoked without a null check here, so callers must pass a non-null
		// NetCallback.
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Log.e("debug_upload_rate", "上传心率"+rate);
				Log.e("debug_upload_ox", "上传血氧"+ox);
				
				try {
					Map<String,String> map = new HashMap<>();
					map.put("heartRate", rate);
					map.put("bloodOx", ox);
					
					ObjectMapper objectMapper = new ObjectMapper();
					String detectDataJson = objectMapper.writeValueAsString(map);
					
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("strDeviceInfo", "手机"));
					// detectTime is epoch milliseconds turned into local "yyyy-MM-dd HH:mm", so
					// seconds are lost; two readings within the same minute carry the same
					// timestamp.
					paramList.add(new BasicNameValuePair("detectTime", yyyymmddhhmm.get().format(detectTime)));
					paramList.add(new BasicNameValuePair("detectData", detectDataJson));
					HttpEntity httpEntity = HttpUtil.post(uploadRateOxData, paramList);
					// Heart rate and oxygen travel together as one JSON object in detectData, for
					// example {"heartRate":"72","bloodOx":"98"}. HashMap gives no fixed key order.
					callback.onResponse(EntityUtils.toString(httpEntity));
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Requests rate and oxygen history for the 90 days ending at endTime, sending both bounds as
	 * epoch-millisecond strings plus the device's zone id.
	 */
	public static void getRateOxdata(final long endTime,final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = getRateOxData;
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("userId",userId() ));
					
					// Calendar in the default zone: subtracting days keeps the local time of day.
					// For endTime E the start is E − 90 × 86,400,000 = E − 7,776,000,000 ms,
					// shifted by an hour if a daylight-saving change falls in the range.
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTimeInMillis(endTime);
					
					// start of the range: 90 days before endTime
					mCalendar.add(Calendar.DAY_OF_YEAR, -90);
					paramList.add(new BasicNameValuePair("startTime", mCalendar.getTimeInMillis()+""));
					paramList.add(new BasicNameValuePair("endTime",endTime+""));
					// The zone id (for example "Asia/Shanghai") is sent alongside the millisecond
					// bounds, which are zone-free.
					paramList.add(new BasicNameValuePair("timeZone",TimeZone.getDefault().getID()));
					
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					Log.e("debug_request", paramList.toString());
					String resultJson = EntityUtils.toString(httpEntity);
					callback.onResponse(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}

		});
	}
	
	/**
	 * Same 90-day window and parameters as getRateOxdata, sent to the blood-pressure endpoint;
	 * only the parameter order differs.
	 */
	public static void getBloodData(final long endTime,final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = getBloodData;
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("userId",userId() ));
					paramList.add(new BasicNameValuePair("endTime",endTime+""));
					
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTimeInMillis(endTime);
					mCalendar.add(Calendar.DAY_OF_YEAR, -90);
					paramList.add(new BasicNameValuePair("startTime", mCalendar.getTimeInMillis()+""));
					paramList.add(new BasicNameValuePair("timeZone",TimeZone.getDefault().getID()));
					Log.i("debug_paramList", paramList.toString());
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					callback.onResponse(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Sport history covers 30 days before endTime: E − 30 × 86,400,000 = E − 2,592,000,000 ms,
	 * subject to the same daylight-saving shift.
	 */
	public static void getSportData(final long endTime, final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = getSportDataWithTimaArea;
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("userId",userId() ));
					paramList.add(new BasicNameValuePair("endTime",endTime+""));
					
					Calendar mCalendar = Calendar.getInstance();
					Log.e("debug_calender", mCalendar.toString());
					mCalendar.setTimeInMillis(endTime);
					
					// DAY_OF_MONTH and DAY_OF_YEAR both move by whole days in Calendar.add, with
					// month and year rolling over as needed.
					mCalendar.add(Calendar.DAY_OF_MONTH, -30);
					paramList.add(new BasicNameValuePair("startTime", mCalendar.getTimeInMillis()+""));
					paramList.add(new BasicNameValuePair("timeZone",TimeZone.getDefault().getID()));
					Log.e("debug_paramList", paramList.toString());
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					callback.onResponse(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		});
	}

	
	/**
	 * 上传血压数据
	 */
	public static void uploadBloodData(final String hight, final String low,final long dateTime, final NetCallback callback){
		// The long overload formats dateTime to "yyyy-MM-dd HH:mm" on the pool thread; both
		// pressures go into detectData as strings under highPressure and lowPressure.
		Log.e("debug_upload_blood", hight+"__"+low);
		 
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,String> map = new HashMap<>();
					map.put("highPressure", hight);
					map.put("lowPressure", low);
					
					ObjectMapper objectMapper = new ObjectMapper();
					String detectDataJson = objectMapper.writeValueAsString(map);
					
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("strDeviceInfo", "手机"));
					paramList.add(new BasicNameValuePair("detectTime", yyyymmddhhmm.get().format(dateTime)));
					paramList.add(new BasicNameValuePair("detectData", detectDataJson));
					HttpEntity httpEntity = HttpUtil.post(uploadBloodData, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					callback.onResponse(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * 上传血压数据 yyyy-MM-dd HH:mm
	 */
	public static void uploadBloodData(final String hight, final String low,final String dateTime, final NetCallback callback){
		Log.e("debug_upload_blood", hight+"__"+low);
		
		// This overload starts a dedicated Thread per call instead of using cachedThreadPool, and
		// passes dateTime through unformatted, so its text must already match the server's
		// expected form.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,String> map = new HashMap<>();
					map.put("highPressure", hight);
					map.put("lowPressure", low);
					
					ObjectMapper objectMapper = new ObjectMapper();
					String detectDataJson = objectMapper.writeValueAsString(map);
					
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("strDeviceInfo", "手机"));
					paramList.add(new BasicNameValuePair("detectTime", dateTime));
					paramList.add(new BasicNameValuePair("detectData", detectDataJson));
					HttpEntity httpEntity = HttpUtil.post(uploadBloodData, paramList);
					String resultJson = EntityUtils.toString(httpEntity);
					callback.onResponse(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		}).start();
	}
	
	/**
	 * 上传血氧和心率 yyyy-MM-dd HH:mm
	 */
	public static void uploadRateValue(final String rate, final String ox,final String detectTime, final NetCallback callback){
		// Counterpart of the long overload of uploadRateValue: a new Thread per call, and the
		// caller-supplied time string is sent as-is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("debug_upload_rate", "上传心率"+rate);
				Log.e("debug_upload_ox", "上传血氧"+ox);
				
				try {
					Map<String,String> map = new HashMap<>();
					map.put("heartRate", rate);
					map.put("bloodOx", ox);
					
					ObjectMapper objectMapper = new ObjectMapper();
					String detectDataJson = objectMapper.writeValueAsString(map);
					
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					paramList.add(new BasicNameValuePair("strDeviceInfo", "手机"));
					paramList.add(new BasicNameValuePair("detectTime", detectTime));
					paramList.add(new BasicNameValuePair("detectData", detectDataJson));
					HttpEntity httpEntity = HttpUtil.post(uploadRateOxData, paramList);
					callback.onResponse(EntityUtils.toString(httpEntity));
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		}).start();
		
	}
	

	/**
	 * Builds one daily sport summary from HealthData plus the stored step goal and posts it under
	 * the yyyyMMdd date of dateTime; the callback may be null.
	 */
	public static void uploadSportData(final HealthData data,final long dateTime, final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				
				SpHelper.getHelper();
					
				Log.e("debug_upload", "上传数据+++"+uploadSportDate.get().format(dateTime));
				
				try {
					String url = uploadSportData;
					// Integer values serialize as JSON numbers, e.g.
					// {"steps":8000,"planSteps":10000,…}, unlike the string-valued maps in the
					// measurement uploads.
					Map<String,Integer> map = new HashMap<>();
					
					map.put("steps", data.totalStep);
					map.put("distance", data.totalDistance);
					map.put("calorie", data.totalCal);
					map.put("depthSleep", data.deepSleepTime);
					map.put("shallowSleep", data.lightSleepTime);
					map.put("sportTime", data.sportTime);
					map.put("restTime", data.rsetTime);
					map.put("speed", data.speed);
					// planSteps is the target step count from the sport-target preferences at
					// upload time, not a value carried in HealthData.
					map.put("planSteps", SharePreferenceSportTarget.readShareMember(App.getApp()).targetStep);
					
					ObjectMapper objectMapper = new ObjectMapper();
					String json = objectMapper.writeValueAsString(map);
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile",loginPhone() ));
					// The date goes under the key "dataStr"; uploads for the same local day share
					// the same value.
					paramList.add(new BasicNameValuePair("dataStr", uploadSportDate.get().format(dateTime)));
					paramList.add(new BasicNameValuePair("strSport", json));
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					String returnJson = EntityUtils.toString(httpEntity);
					Log.e("debug_returnJson", returnJson);
					if(callback!=null){
						callback.onResponse(returnJson);
					}
				} catch (Exception e) {
					if(callback!=null){
						callback.onFailure(e);
					}
					e.printStackTrace();
				}
			}
		});
	}
	
	
	

	/**
	 * Runs synchronously on the calling thread, so it blocks until the response arrives. It has no
	 * callback: the result or the stack trace is only printed.
	 */
	public static void uploadRateData(){
		try {
			Map<String,String> map = new HashMap<>();
			map.put("heartRate", "11,12,13,14");
			map.put("bloodOx", "15,16,17,18");
			
			map.put("temperature", "");
			map.put("highPressure", "120,130,140,135");
			map.put("lowPressure", "80,78,95,16");
			
			ObjectMapper objectMapper = new ObjectMapper();
			String detectDataJson = objectMapper.writeValueAsString(map);
			
			String url = "http://localhost:8080/healthy/rest/user/?";
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("strMobile","13000000000" ));
			paramList.add(new BasicNameValuePair("strDeviceInfo", "手机"));
			paramList.add(new BasicNameValuePair("detectTime", "2016-01-01 18:37"));
			paramList.add(new BasicNameValuePair("detectData", detectDataJson));
			HttpEntity httpEntity = HttpUtil.post(url, paramList);
			String resultJson = EntityUtils.toString(httpEntity);
			System.out.println("resultJson:"+resultJson);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(123);
		}
	}

	/**
	 * The photo goes as one multipart part named "pic", with a fixed file name and generic binary
	 * content type; the phone number is appended directly to the uploadUserHeader URL.
	 */
	public static void uploadUserHeader(final String phone, final File file,final NetCallback netCallback) {
		// With a null file nothing is sent and netCallback is never called, so a caller waiting on
		// the callback gets no signal.
		if(file!=null){
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						MultipartEntityBuilder builder = MultipartEntityBuilder.create();
						builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
						builder.addBinaryBody("pic", file,
								ContentType.DEFAULT_BINARY,"1.jpg");
						
						// Plain concatenation: phone is not encoded, so it must already be
						// URL-safe.
						String url = uploadUserHeader+phone;
						HttpEntity paramEntity = builder.build();
						HttpEntity httpEntity = HttpUtil.post(url, paramEntity);
						netCallback.onResponse(EntityUtils.toString(httpEntity));
					} catch (Exception e) {
						e.printStackTrace();
						netCallback.onFailure(e);
					}
				}
			});
		}
	}
	
	/**
	 * Overload without a time range: only the login phone is posted to the getUserSportInfo
	 * endpoint.
	 */
	public static void getSportData(final NetCallback callback){
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = getUserSportInfo;
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("strMobile", loginPhone()));
					HttpEntity httpEntity = HttpUtil.post(url, paramList);
					callback.onResponse(EntityUtils.toString(httpEntity));
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(e);
				}
			}
		});
	}

	/**
	 * The given phone is queried, not the stored login phone.
	 */
	public static void getUserInfoByPhone(String phone, NetCallback callback) {
		okHttpUtil.asyncPostRequest(getUserInfo, resolveJson(callback), new OKHttpUtil.Param("strMobile",phone));
	}

	/**
	 * Spaces are stripped from name before it is placed in the query string, so "Band 2" is
	 * requested as "Band2". The rest of the name is not encoded.
	 */
	public static void getLastFirmware(final String name,final NetCallback callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String url = firmwareHost + "/app_upload/index.php/home/index/getfirmware?name="+name.replace(" ", "");
				okHttpUtil.asyncGetRequest(url, resolveJson(callback));
			}
		});
	}

	/**
	 * Same endpoint as getLastFirmware with a fixed name value; the reply string is handed to the
	 * callback unchanged.
	 */
	public static void requestUpdateAppConfig(final NetCallback callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String url = firmwareHost + "/app_upload/index.php/home/index/getfirmware?name=YLsmart";
				okHttpUtil.asyncGetRequest(url, resolveJson(callback));
			}
		});
	}

    /**
     * The url is used as given; the pool thread only starts the asynchronous GET, and the outcome
     * arrives later through resolveJson.
     */
    public static void requestByGET(final String url,final NetCallback callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				okHttpUtil.asyncGetRequest(url, resolveJson(callback));
			}
		});
	}
	
	/**
	 * Adapts OkHttp's Callback to NetCallback by turning a successful exchange into its full body
	 * string and a failure into onFailure.
	 */
	private static Callback resolveJson(final NetCallback callback) {
		Callback asyncCallBack = new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (e != null) {
					e.printStackTrace();
					if (callback != null) {
						// Failures whose exception is null or has a null or empty message are only
						// printed. The NetCallback is not told, so callers can see neither
						// onResponse nor onFailure for such a request.
						if (!TextUtils.isEmpty(e.getMessage())) {
							callback.onFailure(e);
						}
					}
				}
			}

			@Override
			public void onResponse(Response r) throws IOException {
				// The whole body is read as text whatever the HTTP status code, so error replies
				// also arrive through onResponse. A read error here is thrown out of this method
				// and never reaches the NetCallback.
				String response = r.body().string();
				if (callback != null) {
					callback.onResponse(response);
				}
			}
		};
		return asyncCallBack;
	}

}
