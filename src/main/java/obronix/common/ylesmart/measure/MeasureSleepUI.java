/*
 * Shows one day's activity and sleep breakdown for the paired watch, and lets the user step back
 * or forward one day at a time. On creation it reads the stored watch's advertising data to choose
 * a label set, binds the views, then asks DataHelper to analyse today; the result comes back
 * through onTimeAnalysis. While the screen is resumed it keeps requesting sport data over BLE, and
 * the registered sync callback overwrites the two lower labels with times read from the reply
 * bytes. The day being shown is held in dateTimeLong and moved with the shared calendar field.
 */
package obronix.common.ylesmart.measure;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sytero.blemanager.BleUtil;
import com.sytero.utils.Loger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.SportDataSyncCallback;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.SleepAnalysisCallback;
import obronix.common.ylesmart.share.ShareUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.util.Common;
import obronix.common.ylesmart.views.SleepAnalysisView;

public class MeasureSleepUI extends BleController implements SleepAnalysisCallback {

    private SleepAnalysisView percentView;
    private TextView dateTime, deepSleep, lightSleep, sport, rest;
    private BleManager bleManager = BleManager.getBleManager();
    /**
     * Decides which labels and chart segments are shown. It is set once in initAfterCreate before
     * initEvents reads it, and stays false when the advertising flag is missing or unrecognised.
     */
    private boolean isNordicDevice = false;
    private Handler handler =new Handler();
    @Override
    public int loadLayout() {
        return R.layout.ui_measure_sleep;
    }

    @Override
    public void initAfterCreate() {
        //获取睡眠
        bleManager.registerSportDataSyncCallback(sportDataSyncCallback);
        Watch mWatch = SharePreferenceDevice.readShareMember(this);
        if (mWatch != null) {
            HashMap<String, String> tmpMap = mWatch.getAdvData();
            if (tmpMap != null && tmpMap.containsKey("FF")) {
                String tmpHex = tmpMap.get("FF");
                Loger.e("debug---device+" + tmpHex);
                // The first four hex characters act as a flag, and the string needs more than four
                // characters. A value starting "0100" sets isNordicDevice true, "0200" sets it
                // false, and any other prefix keeps the default false.
                if (tmpHex.length() > 4) {
                    String tmpFlagStr = tmpHex.substring(0, 4);
                    if (tmpFlagStr.equals("0100")) {
                        isNordicDevice = true ;
                    }else if(tmpFlagStr.equals("0200")){
                        isNordicDevice = false ;
                    }
                }
            }
        }
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, R.mipmap.icon_share_blue);
        initTitleTxt(null, R.string.measure_sleep_title, null);
        //日期控件初始化
        initEvents();
        // This must run after initEvents, because updateDay writes to dateTime, which is only
        // bound there. The device check above must come before initEvents, since initEvents picks
        // its labels from that flag.
        updateDay(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // poll the sport data every 80 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run sends one read request and posts itself again, so the loop keeps going
                // until onPause clears the handler's queue.
                bleManager.readSportData();
                handler.postDelayed(this,80);
            }
        },80);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the polling again
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.unRegisterSportDataSyncCallback(sportDataSyncCallback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initEvents() {
        percentView = $View(R.id.percentView);
        lightSleep = $View(R.id.lightSleep);
        deepSleep = $View(R.id.deepSleep);
        sport = $View(R.id.sport);
        rest = $View(R.id.rest);
        dateTime = $View(R.id.dateTime);


        // Nordic devices label the lower fields as sport and rest time; other devices label them
        // as sleep start and end. This matches what onTimeAnalysis and the sync callback later
        // write there.
        if (isNordicDevice) {
            sport.setText(R.string.sleep_time_sport);
            rest.setText(R.string.sleep_time_rest);
        }else{
            sport.setText(R.string.sleep_time_start);
            rest.setText(R.string.sleep_time_end);
        }


        //控制日期
        $View(R.id.left_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handDate(false);
            }
        });
        $View(R.id.left_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handDate(true);
            }
        });
    }

    Calendar calendar = Calendar.getInstance();

    private long dateTimeLong = System.currentTimeMillis();

    /**
     * Moves the selected day by one: true goes forward and false goes back. Calendar.add carries
     * across month and year boundaries, and the time of day is kept.
     */
    private void handDate(boolean isAdd) {
        calendar.setTime(new Date(dateTimeLong));
        calendar.add(Calendar.DAY_OF_YEAR, isAdd ? 1 : -1);
        dateTimeLong = calendar.getTimeInMillis();
        updateDay(dateTimeLong);
    }

    /**
     * The parameter shadows the field of the same name. The given day is formatted into the header
     * and handed to DataHelper, which reports back through onTimeAnalysis.
     */
    private void updateDay(long dateTimeLong) {
        dateTime.setText(Common.mmddSmp.format(dateTimeLong));
        DataHelper.getHelper().analysisTime(dateTimeLong, this);
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        ShareUtil.showShare(getUI(), null, ShareUtil.loadShare(this, 50, 0));
    }

    /**
     * Takes four durations in minutes and turns each into a share of the day, so 360 minutes of
     * deep sleep gives 360 / 14.4 = 25.0. View updates are posted to the UI thread, so this
     * callback may arrive from any thread.
     */
    @Override
    public void onTimeAnalysis(final int sportTime, final int deepSleepTime, final int lightSleepTime, final int rsetTime) {
        // minutes as a percentage of a day (1440 minutes)
        final float sportPercent = sportTime / 14.4F;
        final float deepSleepPercent = deepSleepTime / 14.4F;
        final float lightSleepPercent = lightSleepTime / 14.4F;
        final float restPercent = rsetTime / 14.4F;
        Log.e("debug_time", String.format("%f,%f,%f,%f", sportPercent, deepSleepPercent, lightSleepPercent, restPercent));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                percentView.updateView(sportPercent, deepSleepPercent, lightSleepPercent, restPercent);
                deepSleep.setText(getString(R.string.deep_sleep_format, Common.getTime(deepSleepTime)));
                lightSleep.setText(getString(R.string.light_sleep_format, Common.getTime(lightSleepTime)));
                if (isNordicDevice) {
                    percentView.updateView(sportPercent, deepSleepPercent, lightSleepPercent, restPercent);
                    sport.setText(getString(R.string.run_time_format, Common.getTime(sportTime)));
                    rest.setText(getString(R.string.rset_format, Common.getTime(rsetTime)));
                }else{
                    // only deep and light sleep are shown; start and end times are placeholders
                    percentView.updateView(0, deepSleepPercent, lightSleepPercent, 0);
                    sport.setText(getString(R.string.start_sleep_time_format, "--"));
                    rest.setText(getString(R.string.end_sleep_time_format, "--"));
                }
            }
        });
    }

    /**
     * Registered in initAfterCreate and unregistered in onDestroy. Each reply replaces the two
     * lower labels, using two bytes at fixed offsets joined by BleUtil.byte2IntRL and formatted by
     * Common.getTime. Nordic devices use offsets 8-9 and 14-15, others use 14-15 and 18-19, so a
     * reply needs at least 16 or 20 bytes.
     */
    SportDataSyncCallback sportDataSyncCallback = new SportDataSyncCallback() {
        @Override
        public void onTodayData(HealthData healthData, final byte... bytes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isNordicDevice) {
                        sport.setText(getString(R.string.run_time_format, Common.getTime((BleUtil.byte2IntRL(bytes[8], bytes[9])))));
                        rest.setText(getString(R.string.rset_format, Common.getTime((BleUtil.byte2IntRL(bytes[14], bytes[15])))));
                    }else{
                        sport.setText(getString(R.string.start_sleep_time_format, Common.getTime(BleUtil.byte2IntRL(bytes[14], bytes[15]))));
                        rest.setText(getString(R.string.end_sleep_time_format, Common.getTime(BleUtil.byte2IntRL(bytes[18], bytes[19]))));
                    }
                }
            });
        }
    };

}
