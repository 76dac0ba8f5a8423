/*
 * Runs a blood pressure measurement screen. switchMeasure works only when the device is connected
 * and App.funtionType.bloodAble is set. It toggles measurement through BleManager with this screen
 * as the DataNotifyCallback, and on start it schedules autlClose to end the run after 80 seconds.
 * onDataNotify treats two 0xFF bytes as a failed run and two nonzero bytes as a high and a low
 * reading. A reading is shown, stored through HisDataHelper, uploaded through NetUtil and marked
 * on one of five cursor images chosen by getIndex. The shared handler, autlClose and isMeasure tie
 * together the timeout, the manual stop and the notification paths, so any of them can end the
 * run.
 */
package obronix.common.ylesmart.measure;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nplibrary.util.ViewUtil;

import java.text.SimpleDateFormat;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.BloodData;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataNotifyCallback;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.service.SyncBloodService;
import obronix.common.ylesmart.views.BloodValueView;

public class MeasureBloodUI extends BleController implements DataNotifyCallback {
    /**
     * Formats the saved record's time to minute precision.
     */
    static SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    BleManager bleManager = BleManager.getBleManager();
    private Button measureBtn = null;
    private BloodValueView bloodView;
    private TextView blood1, blood2, lastTime;

    /**
     * One marker image per band that getIndex can return, indexes 0 to 4.
     */
    private ImageView[] cursor = new ImageView[5];

    @Override
    public int loadLayout() {
        return R.layout.ui_measure_blood;
    }

    //设置rootview的颜色
    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, R.mipmap.icon_history);
        initTitleTxt(null, getString(R.string.measure_blood_title), null);

        initEvents();
    }

    private void initEvents() {
        bloodView = $View(R.id.bloodView);
        blood1 = $View(R.id.blood1);
        blood2 = $View(R.id.blood2);
        lastTime = $View(R.id.lastTime);
        // An empty result means there is no earlier measurement time, so the label is hidden but
        // keeps its space (INVISIBLE, not GONE).
        String tmp = HisDataHelper.getHelper().getLastTimeForBlood();
        if (TextUtils.isEmpty(tmp)) {
            lastTime.setVisibility(View.INVISIBLE);
        } else {
            lastTime.setText(getString(R.string.measure_late_time_format, tmp));
        }

        measureBtn = $View(R.id.measureBtn);
        for (int i = 0; i < 5; i++) {
            // Relies on the resource ids cursor1 to cursor1 + 4 being consecutive integers in R.
            cursor[i] = $View(R.id.cursor1 + i);
        }
        SyncBloodService.getService().getData();
        Log.d("debug_function", App.funtionType.debugInfo());
    }

    /**
     * Shows only the marker at index, which must be 0 to 4, as getIndex returns.
     */
    private void showCursor(int index) {
        for (int i = 0; i < 5; i++) {
            cursor[i].setVisibility(View.INVISIBLE);
        }
        cursor[index].setVisibility(View.VISIBLE);
    }

    private void hideCursor() {
        for (int i = 0; i < 5; i++) {
            cursor[i].setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Only the high value picks the band: below 120 gives 0, 120-139 gives 1, 140-159 gives 2,
     * 160-179 gives 3, and 180 or more gives 4. Example: high 150 with low 95 gives 2.
     */
    private int getIndex(int high, int low) {
        int index = 0;
        if (high >= 120) {
            if (high >= 120 && high <= 139) {
                index = 1;
            } else if (high >= 140 && high <= 159) {
                index = 2;
            } else if (high >= 160 && high <= 179) {
                index = 3;
            } else if (high >= 180) {
                index = 4;
            }
        }
        return index;
    }

    private boolean isMeasure = false;

    public void switchMeasure(View view) {
        if (bleManager.isConn()) {
            // Devices without the blood function get a toast and no change of state.
            if (App.funtionType.bloodAble) {
                isMeasure = !isMeasure;
                // Both start and stop clear the two readings, so a stopped run shows no stale
                // values.
                blood1.setText(R.string.measure_blood_high_empty);
                blood2.setText(R.string.measure_blood_low_empty);
                // The device call is made for both directions, always with this screen as the
                // callback.
                bleManager.enableMeasureBlood(isMeasure, this);
                if (isMeasure) {
                    bloodView.play();
                    hideCursor();
                    // Timeout of 80 000 ms. A result, a failure or a manual stop removes it, and
                    // otherwise it fires once.
                    handler.postDelayed(autlClose, 80000);
                } else {
                    bloodView.stop();
                    handler.removeCallbacks(autlClose);
                }
                measureBtn.setText(isMeasure ? R.string.measure_blood_stop : R.string.measure_blood_start);
                measureBtn.setBackgroundResource(isMeasure ? R.drawable.measure_stop_btn : R.drawable.measure_btn);
            } else {
                toast(R.string.not_able_blood);
            }
        } else {
            toast(R.string.device_has_dis_conn);
        }
    }

    /**
     * Timeout path: ends the run as a manual stop would, but passes a null callback to the device
     * and leaves the cursors as they are.
     */
    private Runnable autlClose = new Runnable() {

        @Override
        public void run() {
            isMeasure = false;
            bleManager.enableMeasureBlood(isMeasure, null);
            measureBtn.setText(R.string.measure_blood_start);
            blood1.setText(R.string.measure_blood_high_empty);
            blood2.setText(R.string.measure_blood_low_empty);
            measureBtn.setBackgroundResource(R.drawable.measure_btn);
            bloodView.stop();
        }
    };
    /**
     * Handler bound to the thread that builds the screen, used only to post and cancel autlClose.
     */
    private Handler handler = new Handler();

    @Override
    public void back(View v) {
        // Switches blood measurement off with no callback before leaving.
        bleManager.enableMeasureBlood(false, null);
        super.back(v);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // The right title icon opens the history list.
        startActivity(new Intent(this, BloodHistory.class));
    }

    @Override
    public void onDataNotify(final byte[] data) {
        // First two bytes both 0xFF mark a failed measurement: the run is reset and the timeout
        // cancelled on the UI thread.
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFF) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.toast(R.string.measure_blood_failure);
                    isMeasure = false;
                    handler.removeCallbacks(autlClose);
                    bloodView.stop();
                    measureBtn.setBackgroundResource(R.drawable.measure_btn);
                    measureBtn.setText(R.string.measure_blood_start);
                    blood1.setText(R.string.measure_blood_high_empty);
                    blood2.setText(R.string.measure_blood_low_empty);
                }
            });
        } else if (data[0] != 0 && data[1] != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blood1.setText(getString(R.string.measure_blood_high_format, "" + (data[0] & 0xFF)));
                    blood2.setText(getString(R.string.measure_blood_low_format, "" + (data[1] & 0xFF)));
                    // Stores and uploads the pair from inside the UI runnable, before the views
                    // are reset.
                    saveData((data[0] & 0xFF), (data[1] & 0xFF));
                    bloodView.stop();
                    // The run is over: as on failure, so the timeout does not blank this result.
                    isMeasure = false;
                    handler.removeCallbacks(autlClose);
                    measureBtn.setBackgroundResource(R.drawable.measure_btn);
                    measureBtn.setText(R.string.measure_blood_start);

                    // getIndex uses only the high value; for example, 165 over 100 lights cursor
                    // 3.
                    showCursor(getIndex(data[0] & 0xFF, data[1] & 0xFF));
                }
            });
        }
    }

    /**
     * Keeps one local record with the time formatted by smp, and uploads the same pair with the
     * raw millisecond time. The upload callbacks only log the response and pass on to NetCallback.
     */
    public void saveData(int hight, int low) {
        long dateTime = System.currentTimeMillis();
        HisDataHelper.getHelper().addBloodData(new BloodData("" + hight, "" + low, smp.format(dateTime)), true);
        NetUtil.uploadBloodData(hight + "", low + "", dateTime, new NetCallback() {
            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
            }

            @Override
            public void onResponse(String data) {
                Log.e("denug_blood", "===>" + data);
                super.onResponse(data);
            }
        });
    }

}
