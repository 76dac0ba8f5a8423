/*
 * Downloads a logged-in user's blood-pressure history from the server and stores it locally,
 * paging backwards in time. getData resets the shared cursor dateTime to now and, on a pool
 * thread, requests data before it. Each response is parsed into SyncBloodData, converted to
 * BloodData and stored through HisDataHelper. While the server reports older data, the cursor
 * moves back 90 days and the same callback requests again. Because the cursor is one field, a new
 * getData call also resets a walk already in progress.
 */
package obronix.common.ylesmart.service;

import android.text.TextUtils;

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

import obronix.common.bledevice.bean.BloodData;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

public class SyncBloodService {
    private static final SyncBloodService service = new SyncBloodService();
    private static final Gson gson = new Gson();
    /**
     * Each getData submits one task that only makes the first request; later pages are requested
     * from inside the response callback, not through this pool.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Set to now by each getData and moved back by each page.
     */
    long dateTime = System.currentTimeMillis();

    private SyncBloodService() {
    }

    public static SyncBloodService getService() {
        return service;
    }

    public void getData() {
        dateTime = System.currentTimeMillis();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = SharePreferenceLogin.readShareMember(App.getApp());
                // Without a saved login name, nothing is requested.
                if (loginInfo != null && !TextUtils.isEmpty(loginInfo.login)) {
                    Loger.e("debug===>sysncData===>?????同步血压数据？");
                    NetUtil.getBloodData(dateTime, new NetCallback() {
                        @Override
                        public void onResponse(String dataString) {
                            super.onResponse(dataString);
                            try {

                                JSONObject jsonObject = new JSONObject(dataString);
                                JSONArray jsonArray = jsonObject.getJSONArray("userData");
                                ArrayList<SyncBloodData> syncBloodDatas = parserFromNet(jsonArray);
                                for (SyncBloodData syncBloodData : syncBloodDatas) {
                                    // parserFromNet finishes the whole page before any record is
                                    // stored, so one malformed entry drops that entire page and
                                    // ends the walk.
                                    HisDataHelper.getHelper().addBloodData(solveFromNet(syncBloodData), false);
                                }
                                if (jsonObject.getBoolean("haveDataBeforeTime")) {
                                    // step back 90 days and request the older data
                                    Calendar mCalendar = Calendar.getInstance();
                                    // Example: a cursor at noon on 1 March of a non-leap year
                                    // moves to noon on 1 December of the year before, and that
                                    // instant becomes the next request's time.
                                    mCalendar.setTimeInMillis(dateTime);
                                    mCalendar.add(Calendar.DAY_OF_YEAR, -90);
                                    dateTime = mCalendar.getTimeInMillis();
                                    // Reusing this callback chains page after page through network
                                    // responses. The chain stops when haveDataBeforeTime is false
                                    // or a response fails to parse.
                                    NetUtil.getBloodData(dateTime, this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 从网络数据解析对应本地血压数据
     */
    public static BloodData solveFromNet(SyncBloodData syncBloodData) {
        // Only the two averages are kept, converted to strings; plot is not used.
        return new BloodData("" + syncBloodData.highPressure.avg, "" + syncBloodData.lowPressure.avg, syncBloodData.detectTime);
    }


    /**
     * 从网络获取的血压数据
     */
    public static ArrayList<SyncBloodData> parserFromNet(JSONArray jsonArr) throws JSONException {
        ArrayList<SyncBloodData> result = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject object = jsonArr.getJSONObject(i);
            // Each array element holds the pressures under data, which Gson maps onto
            // SyncBloodData, and detectTime beside it as a string that is copied in afterwards.
            SyncBloodData syncBloodData = gson.fromJson(object.getJSONObject("data").toString(), SyncBloodData.class);
            syncBloodData.detectTime = object.getString("detectTime");
            result.add(syncBloodData);
        }
        return result;
    }


    /**
     * Field names are the JSON keys Gson matches: highPressure and lowPressure, each an object
     * holding avg and plot.
     */
    public class SyncBloodData implements Serializable {

        public Pressure highPressure;
        public Pressure lowPressure;
        public String detectTime;
    }

    public class Pressure implements Serializable {
        public int avg;
        public String plot;
    }

}
