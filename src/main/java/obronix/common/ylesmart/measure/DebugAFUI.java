/*
 * Runs a timed atrial-fibrillation check of about a minute. `switchMeasure` toggles device
 * measurement through `BleManager`. While measuring, a handler advances the progress bar once a
 * second and a `Timer` feeds the waveform random values every 150 ms. `onDataNotify` records
 * whether the device flagged AF, and the final tick shows that flag. `isMeasure`, `index`,
 * `afDetected`, `handler` and `timer` are shared between the button, the ticks and the BLE
 * callback.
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

public class DebugAFUI extends BleController implements DataNotifyCallback {

    private HeartRateView heartView = null;//绘制
    private TextView result, result2, tips;
    private ProgressBar pro;

    BleManager bleManager = BleManager.getBleManager();
    private Button measureBtn = null;

    /**
     * A `java.util.Timer` cannot be rescheduled after `cancel`, so each start creates a new one.
     */
    private Timer timer = new Timer();
    private boolean isMeasure = false;

    /**
     * Counts one-second ticks from 1 to 61, and the run finishes when it reaches 61.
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
        initTitleTxt("", "房颤检测", "");
        result = $View(R.id.result);
        result2 = $View(R.id.result2);
        result.setText("房颤:——");
        measureBtn = $View(R.id.measureBtn);
        heartView = $View(R.id.hrView);
        tips = $View(R.id.tips);
        pro = $View(R.id.pro);
    }

    @Override
    //页面关闭,需要关闭指令
    public void back(View v) {
        // Measurement is switched off on the device before the page closes.
        bleManager.enableMeasureAF(false, null);
        super.back(v);
    }

    public void switchMeasure(View v) {
        // When disconnected, `isMeasure` is left unchanged and only a toast is shown.
        if (bleManager.isConn()) {
            isMeasure = !isMeasure;
            if (isMeasure) {
                measureBtn.setText(R.string.measure_rate_stop);
                tips.setText("整个检测过程需要1分钟左右，请耐心等待...");

                result2.setVisibility(View.INVISIBLE);
                index = 1;
                result.setText("房颤:——");
                pro.setProgress(0);
                //show view
                heartView.start();
                measureBtn.setBackgroundResource(R.drawable.measure_stop_btn);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        index += 1;
                        // The progress is `index` × 100 / 61, truncated. For example, tick 31
                        // gives 3100 / 61 ≈ 50.8, shown as 50, and tick 61 gives 100.
                        pro.setProgress((int) (index * 100f / 61));
                        // Sixty 1000 ms ticks take `index` from 1 to 61, so a run lasts about 60
                        // seconds.
                        if (index >= 61) {
                            isMeasure = false;
                            heartView.stop();
                            timer.cancel();
                            bleManager.enableMeasureAF(isMeasure, DebugAFUI.this);

                            measureBtn.setText(R.string.measure_rate_start);
                            measureBtn.setBackgroundResource(R.drawable.measure_btn);

                            handler.removeCallbacksAndMessages(null);

                            // The result uses `afDetected` as last set by `onDataNotify`.
                            result.setText("房颤:" + (afDetected ? "有" : "无"));
                            result2.setVisibility(View.VISIBLE);
                            result2.setText(afDetected ? "检测到异常，建议您再次检测或到医院检测" : "您很健康！");
                            tips.setText("检测完成!");
                        } else {
                            // The task reposts itself, so only one tick is pending at a time.
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                //test start
                timer = new Timer();
                // Each value is 100 − `Math.random()` × 200, which lies in (−100, 100], and the
                // int cast truncates it to −99 through 100.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //更新简单数值
                                heartView.updateValue((int) (100 - Math.random() * 200));
                            }
                        });
                    }
                }, 0, 150);
            } else {
                measureBtn.setText(R.string.measure_rate_start);
                measureBtn.setBackgroundResource(R.drawable.measure_btn);
                handler.removeCallbacksAndMessages(null);
                heartView.stop();
                timer.cancel();
            }
            // This runs after both the start and the stop branches, so the device is told the new
            // `isMeasure` state in either case.
            bleManager.enableMeasureAF(isMeasure, this);
        } else {
            toast(R.string.device_has_dis_conn);
        }
    }

    boolean afDetected = false;

    @Override
    public void onDataNotify(byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The device's AF flag is the third byte read as unsigned, and only the value 1
                // counts as detected. It is saved as the string "true" or "false".
                afDetected = (data[2] & 0xff) == 1;
                SpHelper.getHelper().saveAF(afDetected + "");
            }
        });
        // This logs the first byte on the callback's own thread, outside the posted task.
        Log.e("denug_notify", data[0] + "===>");
    }

    /**
     * Although declared below its first use, this field is initialised when the object is built,
     * before any of the methods above can run.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticks, the waveform and the timer, as the stop button does.
        handler.removeCallbacksAndMessages(null);
        heartView.stop();
        timer.cancel();
    }
}
