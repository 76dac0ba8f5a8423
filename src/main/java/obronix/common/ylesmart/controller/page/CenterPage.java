/*
 * Home page showing the last heart-rate and blood-pressure results, buttons that open measurement
 * and history screens, and today's sleep times from the device. initPage binds views and reads the
 * saved watch's advertisement flag to decide whether it is a Nordic device. It also asks
 * BleManager for the function set, and the reply re-runs refreshUI, which shows or hides sections.
 * Each resume registers the sync callback, whose onTodayData fills the sleep labels and whose
 * inherited onBeforeData stores yesterday's totals.
 */
package obronix.common.ylesmart.controller.page;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.nplibrary.page.BasePage;
import com.example.nplibrary.util.ViewUtil;
import com.sytero.blemanager.BleUtil;

import java.util.HashMap;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.FuntionType;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.SportDataSyncCallback;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.measure.BloodHistory;
import obronix.common.ylesmart.measure.DebugAFUI;
import obronix.common.ylesmart.measure.DebugHRVUI;
import obronix.common.ylesmart.measure.MeasureBloodUI;
import obronix.common.ylesmart.measure.MeasureRSCUI;
import obronix.common.ylesmart.measure.MeasureSleepUI;
import obronix.common.ylesmart.measure.RSCHistory;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.util.Common;

public class CenterPage extends BasePage {
    private TextView last_hr,//最后一次心率测量结果
            last_blood,//最后一次血压测量结果
            last_hrv,//最后一次hrv测量结果
            last_af,//房颤测量结果
            last_sleep,//睡眠测量结果
            sleep_1,//入睡，2-醒来，3-清醒
            sleep_2,
            sleep_3;
    /**
     * Shown for 0100 devices and hidden for 0200 devices; it is assigned in initEvents, so it
     * stays null until initPage runs.
     */
    private View ylDeviceLayout;

    @Override
    protected int loadPageXmlId() {
        return R.layout.page_center;
    }

    @Override
    protected void initPage() {
        // initEvents must run first, because refreDevice writes to ylDeviceLayout, which
        // initEvents assigns.
        initEvents();
        refreDevice();
        // The reply arrives through functionCallback, which reposts refreshUI onto the UI thread.
        bleManager.readFunction(functionCallback);
    }
    private boolean isNordicDevice = false;

    @Override
    public void onResume() {
        super.onResume();
        refreDevice();
        refreshUI();
        bleManager.registerSportDataSyncCallback(sportDataSyncCallback);

    }

    /**
     * Takes the advertisement entry keyed "FF" as a hex string and checks its first four
     * characters. "0100" clears isNordicDevice and shows ylDeviceLayout, and "0200" sets it and
     * hides the layout, so "0200AB" gives true. A missing watch or key, a short string or any
     * other prefix leaves both unchanged.
     */
    private void refreDevice() {
        Watch watch = SharePreferenceDevice.readShareMember(getActivity());
        if (watch != null) {
            HashMap<String, String> tmpMap = watch.getAdvData();
            if (tmpMap != null && tmpMap.containsKey("FF")) {
                String tmpHex = tmpMap.get("FF");
                // At least five characters are needed, so a bare "0100" with nothing after it is
                // ignored.
                if (tmpHex.length() > 4) {
                    String tmpFlagStr = tmpHex.substring(0, 4);
                    if (tmpFlagStr.equals("0100")) {
                        isNordicDevice = false;
                        ylDeviceLayout.setVisibility(View.VISIBLE);
                    } else if (tmpFlagStr.equals("0200")) {
                        isNordicDevice = true;//nordic设备
                        ylDeviceLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds all labels and buttons and sets placeholder texts, which lastData then replaces with
     * stored results. Measure buttons check the BLE connection and show a toast instead of opening
     * their screen when disconnected. History buttons and the sleep layout open their screens
     * without that check.
     */
    private void initEvents() {
        last_hr = $View(R.id.last_hr);
        last_hr.setText(Html.fromHtml(getFormatHtmlText("--", "bpm")));
        last_blood = $View(R.id.last_blood);
        last_blood.setText(Html.fromHtml(getFormatHtmlText("--/--", "mmHg")));
        last_hrv = $View(R.id.last_hrv);
        last_af = $View(R.id.last_af);
        last_sleep = $View(R.id.last_sleep);
        sleep_1 = $View(R.id.sleep_1);
        sleep_2 = $View(R.id.sleep_2);
        sleep_3 = $View(R.id.sleep_3);
        ylDeviceLayout = $View(R.id.ylDeviceLayout);
        $View(R.id.measureRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.device_has_dis_conn);
                    return;
                }
                startActivity(new Intent(getActivity(), MeasureRSCUI.class));
            }
        });
        $View(R.id.measureBoold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.device_has_dis_conn);
                    return;
                }
                startActivity(new Intent(getActivity(), MeasureBloodUI.class));
            }
        });
        $View(R.id.measureSleep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.device_has_dis_conn);
                    return;
                }
                startActivity(new Intent(getActivity(), MeasureSleepUI.class));
            }
        });
        $View(R.id.measureHRV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.device_has_dis_conn);
                    return;
                }
                startActivity(new Intent(getActivity(), DebugHRVUI.class));
            }
        });
        $View(R.id.afMeasure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.device_has_dis_conn);
                    return;
                }
                startActivity(new Intent(getActivity(), DebugAFUI.class));
            }
        });
        $View(R.id.hrhistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RSCHistory.class));
            }
        });

        $View(R.id.bloodhistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BloodHistory.class));
            }
        });
        $View(R.id.sleepLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MeasureSleepUI.class));
            }
        });
        lastData();
    }

    private void refreshUI() {
        // Returns before the view exists or while no device is connected, so sections keep their
        // previous visibility until a later call.
        if (contentView == null) {
            return;
        }
        if (!bleManager.isConn()) {
            return;
        }
        //重新获取一次，保证焕然一新
        Watch watch = SharePreferenceDevice.readShareMember(getActivity());
        // Repeats refreDevice's flag check for the layout only; isNordicDevice is not changed
        // here.
        if (watch != null) {
            HashMap<String, String> tmpMap = watch.getAdvData();
            if (tmpMap != null && tmpMap.containsKey("FF")) {
                String tmpHex = tmpMap.get("FF");
                if (tmpHex.length() > 4) {
                    String tmpFlagStr = tmpHex.substring(0, 4);
                    if (tmpFlagStr.equals("0100")) {
                        ylDeviceLayout.setVisibility(View.VISIBLE);
                    } else if (tmpFlagStr.equals("0200")) {
                        ylDeviceLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The heart-rate section stays visible if either rateAble or oxAble is set, and hides only
        // when both are false.
        if (!App.funtionType.rateAble && !App.funtionType.oxAble) {
            $View(R.id.ref_hr_layout).setVisibility(View.GONE);
        } else {
            $View(R.id.ref_hr_layout).setVisibility(View.VISIBLE);
        }
        if (!App.funtionType.bloodAble) {
            $View(R.id.ref_blood_layout).setVisibility(View.GONE);
        } else {
            $View(R.id.ref_blood_layout).setVisibility(View.VISIBLE);
        }
        if (!App.funtionType.tempAble) {
        }
        if (!App.funtionType.hrv) {
            $View(R.id.HRV).setVisibility(View.GONE);
        } else {
            $View(R.id.HRV).setVisibility(View.VISIBLE);
        }
        if (!App.funtionType.af) {
            $View(R.id.AF).setVisibility(View.GONE);
        } else {
            $View(R.id.AF).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the heart-rate and blood-pressure labels from HisDataHelper's stored results and keeps
     * the placeholders when nothing is stored.
     */
    private void lastData() {
        String data = hisDataHelper.getLastTimeRate();
        if (!TextUtils.isEmpty(data)) {
            // The stored rate is comma-separated and only its first field is shown, so "72,..."
            // becomes "72bpm".
            last_hr.setText(Html.fromHtml(getFormatHtmlText(data.split(",")[0], "bpm")));
        }

        String[] lastBlood = hisDataHelper.getLastTimeBlood();
        String diastole = lastBlood[0];
        String shrink = lastBlood[1];
        // Only the first entry is tested for emptiness. The label joins the first field of each
        // entry with a slash, so "80,..." and "120,..." give "80/120mmHg".
        if (!TextUtils.isEmpty(diastole)) {
            String value = diastole.split(",")[0] + "/" + shrink.split(",")[0];
            last_blood.setText(Html.fromHtml(getFormatHtmlText(value, "mmHg")));
        }
        String[] hrv = SpHelper.getHelper().getHRV();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(hrv[0])) {
            sb.append(" ABN:").append(hrv[0]).append(" ");
        }
        if (!TextUtils.isEmpty(hrv[1])) {
            sb.append(" NA:").append(hrv[1]).append(" ");
        }
        if (!TextUtils.isEmpty(hrv[2])) {
            sb.append(" F:").append(hrv[2]).append(" ");
        }
        if (!TextUtils.isEmpty(sb.toString())) {
        }
        if (!TextUtils.isEmpty(SpHelper.getHelper().getAF())) {
        }
    }

    /**
     * Builds HTML with a small grey last-check caption and a large black value. The unit follows
     * the value with no space, so ("--", "bpm") renders as "--bpm".
     */
    public static String getFormatHtmlText(String value, String unitStr) {
        return "<small><font color='#C7C7C7'>" + App.getApp().getString(R.string.last_check) + ": </font></small><big><font color='#000000'>" + value + unitStr + "</font></big>";
    }


    private BleManager bleManager = BleManager.getBleManager();
    HisDataHelper hisDataHelper = HisDataHelper.getHelper();
    BleManager.FunctionCallback functionCallback = new BleManager.FunctionCallback() {
        @Override
        public void onFunction(FuntionType funtionType) {
            // Ignored once the page is detached; otherwise refreshUI runs on the UI thread because
            // it changes view visibility.
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        }
    };

    SportDataSyncCallback sportDataSyncCallback = new SportDataSyncCallback() {
        @Override
        public void onTodayData(HealthData data, final byte... bytes) {
            // Skips data that arrives while detached or before initEvents has bound the sleep
            // labels.
            if (getActivity() == null || sleep_1 == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each value comes from a byte pair through BleUtil.byte2IntRL. Bytes 10-11
                    // and 12-13 fill sleep_1 and sleep_2, and bytes 8-9 and 14-15 are summed for
                    // sleep_3. The array therefore needs at least 16 bytes, or indexing throws on
                    // the UI thread.
                    sleep_1.setText("" + Common.getTime(BleUtil.byte2IntRL(bytes[10], bytes[11])));
                    sleep_2.setText("" + Common.getTime(BleUtil.byte2IntRL(bytes[12], bytes[13])));
                    int sportTime = BleUtil.byte2IntRL(bytes[8], bytes[9]);
                    int restTime = BleUtil.byte2IntRL(bytes[14], bytes[15]);
                    // Only Nordic devices show sleep_3, as the sum of the two values; for example,
                    // 30 and 45 reach Common.getTime as 75. Other devices hide it.
                    if (isNordicDevice) {
                        sleep_3.setVisibility(View.VISIBLE);
                        sleep_3.setText("" + Common.getTime(sportTime + restTime));
                    } else {
                        sleep_3.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

}
