/*
 * Runs a heart rate screen, with blood oxygen as well when App.funtionType.oxAble is set.
 * switchMeasure toggles heart rate measurement through BleManager with this screen as the
 * callback, clears the views on start and schedules autlClose to stop after 80 seconds. Each
 * notification carries the heart rate in byte 16 and oxygen in byte 17. Nonzero samples are
 * appended to two comma-separated builders and drawn on the views. save turns the builders into
 * one local record and an upload, then empties them; it runs on a manual stop, on the timeout and
 * on back. save and onDataNotify are both synchronized on the screen, so a save never sees a
 * half-appended sample.
 */
package obronix.common.ylesmart.measure;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.OxData;
import obronix.common.bledevice.bean.RateData;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataNotifyCallback;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.service.SyncRateOxService;
import obronix.common.ylesmart.views.RateCircleView;
import obronix.common.ylesmart.views.RateView;

public class MeasureRSCUI extends BleController implements DataNotifyCallback {
    /**
     * Time format for the saved record, to the minute.
     */
    static SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    BleManager connHelper = BleManager.getBleManager();
    private Button measureBtn = null;
    private RateView rateView;
    private RateCircleView rateCircleView;


    @Override
    public int loadLayout() {
        return R.layout.ui_measure_rate;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, R.mipmap.icon_history);
        // Title chosen by whether the device supports oxygen.
        initTitleTxt(null, App.funtionType.oxAble ? R.string.measure_raox : R.string.measure_ra, null);
        initEvents();
        // Must follow initEvents, because that is where rateView is assigned.
        rateView.enableOx(App.funtionType.oxAble);
    }
    private TextView rateTv,lastTime;

    private void initEvents() {
        rateView = $View(R.id.rateView);
        rateCircleView = $View(R.id.rateCircleView);
        measureBtn = $View(R.id.measureBtn);
        rateTv = $View(R.id.rate_tv);
        lastTime = $View(R.id.lastTime);
        // With no earlier time the label is hidden but keeps its space.
        String tmp = HisDataHelper.getHelper().getLastTimeForRate();
        if (TextUtils.isEmpty(tmp)) {
            lastTime.setVisibility(View.INVISIBLE);
        } else {
            lastTime.setText(getString(R.string.measure_late_time_format, tmp));
        }
        SyncRateOxService.getService().getData();
        Log.d("debug_function", App.funtionType.debugInfo());
    }

    private boolean isMeasure = false;

    public void switchMeasure(View view) {
        if (connHelper.isConn()) {

            isMeasure = !isMeasure;
            if (isMeasure) {
                measureBtn.setText(R.string.measure_rate_stop);
                // A new run clears the chart and shows a zero dial with a dash until the first
                // sample arrives.
                rateView.clear();
                rateCircleView.play();
                rateTv.setText("——");
                rateCircleView.updateView(0);
                measureBtn.setBackgroundResource(R.drawable.measure_stop_btn);
            } else {
                rateCircleView.stop();
                measureBtn.setText(R.string.measure_rate_start);
                measureBtn.setBackgroundResource(R.drawable.measure_btn);
            }
            // Called for both start and stop, always with this screen as the callback.
            connHelper.enableMeasureHr(isMeasure, this);
            if (isMeasure) {
                // Timeout of 80 000 ms; a manual stop cancels it after saving.
                handler.postDelayed(autlClose, 80000);
            } else {
                if (rateBuilder.length() >= 0) {
                    // Stopping by hand saves what was collected, then cancels the timeout.
                    save();
                    handler.removeCallbacks(autlClose);
                }
            }
        } else {
            toast(R.string.device_has_dis_conn);
        }
    }

    /**
     * Timeout path: like a manual stop, but it passes a null callback to the device and calls save
     * itself.
     */
    private Runnable autlClose = new Runnable() {

        @Override
        public void run() {
            isMeasure = false;
            connHelper.enableMeasureHr(isMeasure, null);
            measureBtn.setText(R.string.measure_rate_start);
            measureBtn.setBackgroundResource(R.drawable.measure_btn);
            rateCircleView.stop();
            save();
        }
    };
    /**
     * Samples as comma-terminated text such as "72,73,", filled by onDataNotify and emptied by
     * save.
     */
    private StringBuilder rateBuilder = new StringBuilder();
    private StringBuilder oxBuilder = new StringBuilder();
    private Handler handler = new Handler();

    /**
     * This writes a record only when there are samples; with both sample lists empty it writes
     * nothing.
     */
    private synchronized void save() {
        long time = System.currentTimeMillis();
        String rateData, oxData;
        if (rateBuilder.length() > 0) {
            // Removes the trailing comma, so "72,73," becomes "72,73".
            rateData = rateBuilder.deleteCharAt(rateBuilder.length() - 1).toString();
        } else {
            rateData = "";
        }
        if (oxBuilder.length() > 0) {
            oxData = oxBuilder.deleteCharAt(oxBuilder.length() - 1).toString();
        } else {
            oxData = "";
        }
        if (!TextUtils.isEmpty(rateData) || !TextUtils.isEmpty(oxData)) {
            // Rate, oxygen and the record all share one formatted time.
            HisDataHelper.getHelper().addRateOxData(new RateOxData(new RateData(rateData, smp.format(time)), new OxData(oxData, smp.format(time)), smp.format(time)));
        }
        // The builders are emptied after every save, so a second save in a row stores nothing and
        // the next run starts with no samples.
        rateBuilder.delete(0, rateBuilder.length());
        oxBuilder.delete(0, oxBuilder.length());


        // The upload needs heart rate samples, so oxygen alone is stored locally but not uploaded.
        // The raw millisecond time is sent.
        if (!TextUtils.isEmpty(rateData)) {
            NetUtil.uploadRateValue(rateData, oxData, time, new NetCallback() {
                @Override
                public void onResponse(String data) {
                    super.onResponse(data);
                    Log.e("debug_upload_rate_", data.toString());
                }

                @Override
                public void onFailure(Exception ex) {
                    super.onFailure(ex);
                }
            });
        }
    }

    @Override
    public void back(View v) {
        // Disables measurement and saves the collected samples before leaving; with no samples,
        // save writes nothing.
        connHelper.enableMeasureHr(false, this);
        save();
        super.back(v);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        startActivity(new Intent(this, RSCHistory.class));
    }

    @Override
    public synchronized void onDataNotify(final byte[] data) {
        // Reads bytes 16 and 17, so each packet must be at least 18 bytes long; both values are
        // unsigned, 0 to 255.
        Log.e("debug__结果", String.format("心率:%d 血氧:%d", data[16] & 0xFF, data[17] & 0xFF));

        // A zero byte means no sample and is not stored. Rate and oxygen are checked separately,
        // so one can be kept without the other.
        if ((data[16] & 0xFF) != 0) {
            rateBuilder.append(data[16] & 0xFF).append(",");

        }
        if ((data[17] & 0xFF) != 0) {
            oxBuilder.append(data[17] & 0xFF).append(",");

        }
        // The views update when either value is nonzero, and both values, zeros included, are
        // passed to rateView.
        if ((data[16] & 0xFF) != 0 || (data[17] & 0xFF) != 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    $View(R.id.tvLayout).setVisibility(View.VISIBLE);
                    rateView.updateView(data[16] & 0xFF, data[17] & 0xFF);
                    rateCircleView.updateView(data[16] & 0xFF);
                    rateTv.setText(""+(data[16] & 0xFF));

                }
            });
        }

    }
}
