/*
 * Pulls sport history from the server into the local sync table one page at a time, going back in
 * time. getData resets the shared dateTime cursor to now and, on a pooled thread and only for a
 * logged-in member, requests data for that time. The callback stores the userSportData array
 * through HealthData.parserFromServer and DataHelper. While haveDataBeforeTime is true, it moves
 * the cursor back 30 days and re-requests with itself as the callback.
 */
package obronix.common.ylesmart.service;

import android.text.TextUtils;
import android.util.Log;

import com.sytero.utils.Loger;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

public class SyncSportService {
    /**
     * Created eagerly; the private constructor makes getService the only access point, so all
     * callers share one cursor and pool.
     */
    private static final SyncSportService service = new SyncSportService();

    private SyncSportService() {
    }

    public static SyncSportService getService() {
        return service;
    }

    /**
     * A cached pool, so each getData call gets a thread without waiting for earlier ones.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Paging cursor shared between getData and the response callback; the callback writes it
     * before each follow-up request.
     */
    long dateTime = System.currentTimeMillis();

    public void getData() {
        dateTime = System.currentTimeMillis();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = SharePreferenceLogin.readShareMember(App.getApp());
                // With no stored login, or an empty login, the task ends before any request is
                // made.
                if (loginInfo == null || TextUtils.isEmpty(loginInfo.login)) {
                    return;
                } else {
                    Loger.e("debug===>sysncData===>?????同步运动数据？");
                    NetUtil.getSportData(dateTime, new NetCallback() {
                        @Override
                        public void onResponse(String result) {
                            super.onResponse(result);
                            //解析，存储出来，然后判断是否需要重新启动呢？
                            try {
                                Log.e("debeug_sport_data", result.length() + "===" + result);
                                JSONObject jsonObject = new JSONObject(result);
                                // Each page is saved before the flag is read, so data already
                                // received stays stored even if reading haveDataBeforeTime throws.
                                JSONArray array = jsonObject.getJSONArray("userSportData");
                                //保存数据
                                DataHelper.getHelper().addSyncData(HealthData.parserFromServer(array));
                                //判断是否需要重新请求
                                if (jsonObject.getBoolean("haveDataBeforeTime")) {
                                    //  将循环时间往前推，再次请求同步
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTimeInMillis(dateTime);
                                    // Adding -30 to DAY_OF_MONTH subtracts 30 days across month
                                    // and year boundaries; for example, day 45 of a year becomes
                                    // day 15.
                                    mCalendar.add(Calendar.DAY_OF_MONTH, -30);

                                    dateTime = mCalendar.getTimeInMillis();
                                    // The same callback is passed again, so paging continues until
                                    // the flag is false.
                                    NetUtil.getSportData(dateTime, this);
                                }
                            } catch (JSONException e) {
                                // A JSON error ends the paging at this page, and no failure
                                // handler is overridden here.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
