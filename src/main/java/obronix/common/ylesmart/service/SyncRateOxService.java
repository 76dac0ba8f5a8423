/*
 * Downloads heart-rate and blood-oxygen history from the server in pages that step backwards in
 * time, storing each page locally. getData resets the shared dateTime cursor to now and, on a
 * pooled thread, requests records for that time, but only when a logged-in member is stored. Each
 * response is parsed by parserFromNet, converted by solveFromNet and saved. While the server
 * reports older data, the same callback re-requests 90 days earlier. SyncDataService also uses the
 * static parsing helpers.
 */
package obronix.common.ylesmart.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sytero.utils.Loger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.OxData;
import obronix.common.bledevice.bean.RateData;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

/**
 * 同步血氧心跳 服务
 */
public class SyncRateOxService {
    private static final SyncRateOxService service = new SyncRateOxService();
    private SyncRateOxService() {
    }
    /**
     * Cleared when the paging loop ends with no older data. Because it is static and public, every
     * reader sees the same flag.
     */
    public static boolean isSyncing =false;
    public static SyncRateOxService getService() {
        return service;
    }

    /**
     * A single Gson instance shared by all parses; parserFromNet is static, so it uses this
     * instance without going through the singleton.
     */
    private static final Gson gson = new Gson();

    /**
     * The cached pool reuses idle threads and creates new ones when needed, so repeated getData
     * calls do not queue behind each other.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Paging cursor that the response callback reads and moves backwards. getData resets it, so a
     * call made while a loop is running changes the time that loop requests next.
     */
    long dateTime = System.currentTimeMillis();

    public void getData() {
        dateTime = System.currentTimeMillis();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = SharePreferenceLogin.readShareMember(App.getApp());
                // With no stored login info, or an empty login, the task ends quietly and nothing
                // is requested.
                if (loginInfo == null || TextUtils.isEmpty(loginInfo.login)) {
                    return;
                } else {
                    Loger.e("debug===>sysncData===>?????同步心率血氧数据？");
                    NetUtil.getRateOxdata(dateTime, new NetCallback() {
                        @Override
                        public void onResponse(String result) {
                            super.onResponse(result);
                            //解析，存储出来，然后判断是否需要重新启动呢？
                            Log.i("debug_循环请求的心率数据", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray array = jsonObject.getJSONArray("userData");
                                //保存数据
                                ArrayList<SyncRateOxData> syncRates = parserFromNet(array);
                                for (SyncRateOxData rateOxData : syncRates) {
                                    // solveFromNet is run twice on the same item, once for the
                                    // rate part and once for the oxygen part, and the pair is
                                    // stored with the item's detectTime.
                                    HisDataHelper.getHelper().addRateOxData(new RateOxData(solveFromNet(rateOxData).rateData, solveFromNet(rateOxData).oxData, rateOxData.detectTime));
                                }
                                //判断是否需要重新请求
                                if (jsonObject.getBoolean("haveDataBeforeTime")) {
                                    //  将循环时间往前推，再次请求同步
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTimeInMillis(dateTime);
                                    mCalendar.add(Calendar.DAY_OF_YEAR, -90);
                                    // Moves the cursor back 90 days; adding -90 to DAY_OF_YEAR
                                    // crosses year boundaries, so day 120 of a year becomes day
                                    // 30.
                                    dateTime = mCalendar.getTimeInMillis();
                                    // Reuses this same callback, so requests keep going until the
                                    // server answers haveDataBeforeTime as false.
                                    NetUtil.getRateOxdata(dateTime, this);
                                } else {//  将正在同步数据标志置为false
                                    isSyncing = false;
                                }
                            } catch (JSONException e) {
                                // A parse error ends the loop at this page and leaves isSyncing as
                                // it was.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Splits one server record into a RateData and an OxData, each built from its plot string and
     * the shared detectTime, and wraps them in a RateOxData with that same time. heartRate and
     * bloodOx must both be present, because their plot fields are read directly.
     */
    public static RateOxData solveFromNet(SyncRateOxData syncRateOxData) {
        RateData rateData = new RateData(syncRateOxData.heartRate.plot, syncRateOxData.detectTime);
        OxData oxData = new OxData(syncRateOxData.bloodOx.plot, syncRateOxData.detectTime);
        return new RateOxData(rateData, oxData, syncRateOxData.detectTime);
    }

    /**
     * Each array element must hold a data object, which Gson maps onto SyncRateOxData, plus a
     * detectTime string that sits outside that object and is copied in afterwards. A missing key
     * throws JSONException to the caller, and the input order is kept.
     */
    public static ArrayList<SyncRateOxData> parserFromNet(JSONArray jsonArr) throws JSONException {
        ArrayList<SyncRateOxData> result = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject object = jsonArr.getJSONObject(i);
            JSONObject data = object.getJSONObject("data");
            SyncRateOxData rateOxData = gson.fromJson(data.toString(), SyncRateOxData.class);
            rateOxData.detectTime = object.getString("detectTime");
            result.add(rateOxData);
        }
        return result;
    }

    /**
     * Gson target for the data object; Gson does not fill detectTime, which parserFromNet sets
     * afterwards.
     */
    public class SyncRateOxData implements Serializable {
        public typeValue heartRate;
        public typeValue bloodOx;
        public String detectTime;
    }

    /**
     * Shape of each measurement: an int avg and a plot string, of which solveFromNet uses only
     * plot.
     */
    public class typeValue implements Serializable{
        public int avg;
        public String plot;
    }

}
