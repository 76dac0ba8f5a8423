/*
 * Runs a heart-rate-variability measurement screen. switchMeasure toggles between start and stop.
 * Starting resets the three result lines and enables HRV measurement on the device through
 * BleManager, with this screen as the DataNotifyCallback. It also drives a progress bar from a
 * one-second Handler loop and feeds the waveform view from a 150 ms Timer. onDataNotify decodes
 * two 16-bit values and, when both are nonzero, shows them through getAge and getLevel and saves
 * them with SpHelper. A manual stop, the countdown's end and onDestroy stop the loops, and a
 * manual stop, the countdown's end and back disable measurement on the device.
 */
package obronix.common.ylesmart.measure;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataNotifyCallback;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.views.HeartRateView;

public class DebugHRVUI extends BleController implements DataNotifyCallback {


    private HeartRateView heartView;
    BleManager bleManager = BleManager.getBleManager();
    private Button measureBtn = null;
    /**
     * Created here so onDestroy can cancel it even if no run was started; each start replaces it,
     * because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private boolean isMeasure = false;

    private TextView result, result2, result3;
    private ProgressBar pro;
    /**
     * Countdown tick counter; progress is index * 100 / 630, so each start resets it to 1.
     */
    private int index = 1;

    @Override
    public int loadLayout() {

        return R.layout.ui_measure_debug;

    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.color.white);
        setTitlieBarColor(Color.parseColor("#FFFFFF"));
        setTitlieColor(Color.BLACK);
        initTitleIcon(R.mipmap.icon_back, 0);
        initTitleTxt("", "心率变异检测", "");
        result = $View(R.id.result);
        result.setVisibility(View.VISIBLE);
        result2 = $View(R.id.result2);
        result2.setVisibility(View.VISIBLE);
        result3 = $View(R.id.result3);
        result3.setVisibility(View.VISIBLE);
        result.setText("心率变异:——");
        result2.setText("生理年龄:——");
        result3.setText("压力指数:——");


        measureBtn = $View(R.id.measureBtn);
        heartView = $View(R.id.hrView);
        tips = $View(R.id.tips);
        pro = $View(R.id.pro);
    }

    @Override
    public void back(View v) {
        // Turns HRV measurement off on the device before leaving, passing no callback.
        bleManager.enableMeasureHrv(false, null);
        super.back(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticks, the waveform and the timer, as the stop button does.
        handler.removeCallbacksAndMessages(null);
        heartView.stop();
        timer.cancel();
    }

    /**
     * Last values decoded by onDataNotify, read back by the UI runnable it posts.
     */
    private int age = 0, press = 0;
    private Handler handler = new Handler();
    private TextView tips;

    public void switchMeasure(View view) {
        // While disconnected nothing toggles; isMeasure keeps its value and only a toast is shown.
        if (bleManager.isConn()) {
            isMeasure = !isMeasure;
            if (isMeasure) {
                // Resets progress and counter so a restarted run counts from the beginning.
                pro.setProgress(0);
                index = 1;
                heartView.start();

                result.setText("心率变异:——");
                result2.setText("生理年龄:——");
                result3.setText("压力指数:——");
                tips.setText("整个检测过程需要10分钟左右，请耐心等待...");
                measureBtn.setText(R.string.measure_rate_stop);
                measureBtn.setBackgroundResource(R.drawable.measure_stop_btn);

                // Countdown loop: each run reposts itself one second later until index reaches
                // 630. Example: at index 315 the bar shows (int)(315 * 100f / 630) = 50.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // one tick per second, 630 ticks in total
                        index++;
                        pro.setProgress((int) (index * 100f / 630));
                        // On completion it does what a manual stop does, and it also disables
                        // measurement on the device itself, since switchMeasure is not called on
                        // this path.
                        if (index >= 630) {
                            isMeasure = false;
                            heartView.stop();
                            timer.cancel();
                            bleManager.enableMeasureHrv(isMeasure, DebugHRVUI.this);
                            measureBtn.setText(R.string.measure_rate_start);
                            measureBtn.setBackgroundResource(R.drawable.measure_btn);
                            // Drops any pending tick; this branch does not repost the runnable, so
                            // the loop ends here.
                            handler.removeCallbacksAndMessages(null);
                            tips.setText("检测完成!");
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the Timer's own thread, so the view update is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Values come from Math.random, not from the device: 100 - r * 200
                                // with r in [0, 1) truncates to an int from -99 to 100, one every
                                // 150 ms.
                                heartView.updateValue((int) (100 - Math.random() * 200));

                            }
                        });
                    }
                }, 0, 150);

            } else {
                measureBtn.setText(R.string.measure_rate_start);
                tips.setText("已经停止检测");
                measureBtn.setBackgroundResource(R.drawable.measure_btn);
                handler.removeCallbacksAndMessages(null);
                heartView.stop();
                timer.cancel();
            }
            // Runs for both start and stop, so the device follows isMeasure after the toggle,
            // always with this screen as the callback.
            bleManager.enableMeasureHrv(isMeasure, this);
        } else {
            toast(R.string.device_has_dis_conn);
        }
    }


    @Override
    public void onDataNotify(final byte[] data) {
        // Two unsigned little-endian 16-bit values: bytes 0-1 give age and bytes 2-3 give press.
        // Example: data[0] = 0x2C and data[1] = 0x01 give 1 * 256 + 44 = 300. The array must hold
        // at least four bytes.
        age = (data[1] & 0xFF) * 256 + (data[0] & 0xFF);
        press = (data[3] & 0xFF) * 256 + (data[2] & 0xFF);
        // A notification in which either value is zero changes nothing on screen and saves
        // nothing.
        if (age != 0 && press != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    $View(R.id.result_layout).setVisibility(View.VISIBLE);
                    result2.setVisibility(View.VISIBLE);
                    result3.setVisibility(View.VISIBLE);
                    // The shown variability is press doubled, and the same doubled value is the
                    // first of the three saved strings, followed by the age label and the level.
                    result.setText("心率变异:" + press * 2);
                    result2.setText("生理年龄:" + getAge(age));
                    result3.setText("压力指数:" + getLevel(press));
                    SpHelper.getHelper().saveHRV(new String[]{(press * 2) + "", getAge(age), getLevel(press) + ""});
                }
            });
            Log.e("denug_notify", data[0] + "===>");

        }
    }

    /**
     * Maps the raw value to an age label by descending thresholds, and the first one met wins.
     * Example: 150 fails 172.5, passes 138.2 and gives 45Y; anything below 56.2 gives 75Y.
     */
    private String getAge(int value) {
        return value >= 172.5f ? "25Y" : value >= 138.2f ? "45Y" : value >= 80 ? "55Y" : value >= 56.2 ? "65Y" : "75Y";
    }

    /**
     * Higher values give lower levels, with the int compared against float thresholds in order.
     * Example: 44 fails 46.73 and 45.31, passes 43.9 and gives 3; 47 gives 1 and 30 gives 10.
     */
    private int getLevel(int value) {
        if (value > 46.73f)
            return 1;
        if (value >= 45.31f)
            return 2;
        if (value >= 43.9f)
            return 3;
        if (value >= 42.48f)
            return 4;
        if (value >= 41.07f)
            return 5;
        if (value >= 39.65f)
            return 6;
        if (value >= 38.23f)
            return 7;
        if (value >= 36.82f)
            return 8;
        if (value >= 36.4f)
            return 9;
        else return 10;
    }
}
