/*
 * Shows the home step page: the greeting, the user's photo and name, today's steps against the
 * stored sport target, and distance, run time, kcal and a star rating. initPage loads the stored
 * target and last health data, then initEvents binds the views and registers three callbacks:
 * connection state to the link label, sport data sync to onTodayData, and DataHelper analysis to
 * onSportDataAnalysis. A pull to refresh asks the watch for sport data when connected. Synced data
 * goes through updateUI, which saves it to DataHelper and may start a new day query, whose results
 * come back through onSportDataAnalysis. Callbacks that may arrive off the main thread are posted
 * with runOnUiThread.
 */
package obronix.common.ylesmart.controller.page;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nplibrary.page.BasePage;
import com.sytero.blemanager.BleConnState;
import com.sytero.utils.Loger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.process.CircleImageProcessor;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.ConnCallback;
import obronix.common.bledevice.baseImpl.DisplayListenerImpl;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.analysis.AnalysisController;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.ble.helper.SportDataSyncCallback;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.SportDataAnalsisCallback;
import obronix.common.ylesmart.share.ShareUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceHealthData;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;
import obronix.common.ylesmart.user.setting.ScanDeviceActivity;
import obronix.common.ylesmart.util.Common;
import obronix.common.ylesmart.views.RoundPathView;

/**
 * One object serves as click listener, analysis callback, refresh listener and connection
 * callback, so each handler switches on its own input.
 */
public class LeftPage extends BasePage implements View.OnClickListener, SportDataAnalsisCallback, SwipeRefreshLayout.OnRefreshListener, ConnCallback {
    private SketchImageView user_header;
    private TextView user_nickname, percent, left_tips, left_distance, left_time, left_expend, left_sport_jud;

    @Override
    protected int loadPageXmlId() {
        return R.layout.page_left;
    }

    private RoundPathView stepPrecentView;
    private TextView targetValue, currentStep;
    private TextView sportTargetTime, sport_timee;

    /**
     * Time of the last showToday query; updateUI only queries again when a sync falls on the same
     * calendar day as this value.
     */
    private long dateTimeLong;

    @Override
    protected void initPage() {
        Loger.e("debug===>LeftPage==>initPage");
        // sportTarget must be loaded before initEvents, because the target label there reads
        // sportTarget.targetStep.
        sportTarget = SharePreferenceSportTarget.readShareMember(App.getApp());
        lastData = SharePreferenceHealthData.readShareMember(App.getApp());
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters it; without this, link changes after a resume would not show.
        bleManager.registerConnCallback(this);
        // Sets the label from the current link state, so it is right even before any connection
        // callback arrives.
        if (bleManager.isConn())
            bleIcon.setText(R.string.device_has_conn);
        else
            bleIcon.setText(R.string.device_not_conn);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any spinner left running by a refresh that got no answer.
        refreshLayout.setRefreshing(false);
        bleManager.unRegisterConnCallback(this);
    }

    private TextView bleIcon;
    private SwipeRefreshLayout refreshLayout;
    private ImageView stars[] = new ImageView[5];

    private HealthData lastData = null;
    private BleManager bleManager = BleManager.getBleManager();
    private DataHelper dataHelper = DataHelper.getHelper();

    private void initEvents() {
        user_header = $View(R.id.user_header);
        // The header is drawn as a circle, with header_default shown when loading fails; the
        // display listener gets the same fallback image.
        user_header.getOptions().setProcessor(CircleImageProcessor.getInstance()).setErrorImage(R.mipmap.header_default);
        user_header.setDisplayListener(new DisplayListenerImpl(user_header, R.mipmap.header_default));

        user_nickname = $View(R.id.left_name);
        left_tips = $View(R.id.left_tips);
        sportTargetTime = $View(R.id.sportTargetTime);
        left_sport_jud = $View(R.id.left_sport_jud);
        {
            UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
            String path = userInfo.picUrl;
            user_header.displayImage(path);
            user_nickname.setText(userInfo.nickname);
            // Greeting by hour of day (0–23): 9 gives before_tips, 14 gives after_tip, 20 gives
            // wanshanga_tips.
            int hour = Integer.valueOf(new SimpleDateFormat("HH").format(new Date()));
            if (hour < 12)
                left_tips.setText(R.string.before_tips);
            else if (hour < 18)
                left_tips.setText(R.string.after_tip);
            else
                left_tips.setText(R.string.wanshanga_tips);

        }


        refreshLayout = $View(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The connection callback is registered here and again in each onResume. The sync callback
        // feeds onTodayData and the analysis callback feeds onSportDataAnalysis.
        bleManager.registerConnCallback(this);
        bleManager.registerSportDataSyncCallback(sportDataSyncCallback);
        dataHelper.registerSportdataAnalysisCallback(this);

        bleIcon = $View(R.id.tempIcon);
        stepPrecentView = $View(R.id.stepPrecentView);
        targetValue = $View(R.id.targetValue);
        currentStep = $View(R.id.currentStep);
        sport_timee = $View(R.id.sport_timee);
        if (bleManager.isConn())
            bleIcon.setText(R.string.device_has_conn);
        else
            bleIcon.setText(R.string.device_not_conn);
        // Tapping the link label opens device scanning.
        bleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScanDeviceActivity.class));
            }
        });
        left_distance = $View(R.id.left_distance);
        left_time = $View(R.id.left_time);
        left_expend = $View(R.id.left_expend);
        percent = $View(R.id.percent);
        $View(R.id.setp_layout).setOnClickListener(this);
        $View(R.id.distace_layout).setOnClickListener(this);
        $View(R.id.runtime_layout).setOnClickListener(this);
        $View(R.id.expend_layout).setOnClickListener(this);

        $View(R.id.shareBtn).setOnClickListener(this);
        // the five star views have consecutive ids
        for (int i = 0; i < 5; i++) {
            stars[i] = $View(R.id.star1 + i);
        }

        // The target label is filled before any sync, from the target read in initPage.
        targetValue.setText(App.getApp().getString(R.string.target_tips) + sportTarget.targetStep);
        // Issues the first day query, which records dateTimeLong.
        showToday();
    }


    private void updateUI(HealthData data) {
        if (getActivity() != null) {
            // Re-reads the target so that changes made on other screens show in this update.
            sportTarget = SharePreferenceSportTarget.readShareMember(App.getApp());
            long tmpTime = System.currentTimeMillis();
            // The data is stored with the current time as its timestamp, and the same time is then
            // written into data.dateTime.
            dataHelper.addDataOrUpdate(data, tmpTime);
            data.dateTime = tmpTime;

            // Passes two fractions, steps and sport time against their targets; 5000 of 10000
            // steps gives 0.5.
            stepPrecentView.updatePrecent(data.totalStep * 1.0f / sportTarget.targetStep, data.sportTime * 1.0f / sportTarget.sportTime);
            targetValue.setText(getString(R.string.target_tips) + sportTarget.targetStep);
            currentStep.setText(data.totalStep + "");
            sport_timee.setText(data.sportTime + "");
            sportTargetTime.setText("/" + sportTarget.sportTime);
            // Activity level from steps: below 1600 gives sport_level_1, below 3200 gives level_2,
            // below 4800 gives level_3, and 4800 or more leaves it blank. For example, 2000 steps
            // gives level_2.
            if (data.totalStep < 1600)
                left_sport_jud.setText(R.string.sport_level_1);
            else if (data.totalStep < 3200)
                left_sport_jud.setText(R.string.sport_level_2);
            else if (data.totalStep < 4800)
                left_sport_jud.setText(R.string.sport_level_3);
            else
                left_sport_jud.setText("");

            dataHelper.addSyncData(data);
            // The day is compared with Common.yyyymmddSmp. The weekday index comes from the day
            // name formatted in the CHINA locale and passed through Common.getWeekIndex.
            if (Common.yyyymmddSmp.format(dateTimeLong).equals(Common.yyyymmddSmp.format(tmpTime))) {
                dataHelper.queryDateData(tmpTime, Common.getWeekIndex(new SimpleDateFormat("EEEE", Locale.CHINA).format(tmpTime)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each summary tile opens AnalysisController with a yDataType extra that picks the series:
        // steps, distance, run time or kcal.
        switch (view.getId()) {
            case R.id.shareBtn:
                ShareUtil.showShare(getActivity(), null, ShareUtil.loadShare(getActivity(), 0, 50));
                break;
            case R.id.setp_layout:
                startActivity(new Intent(getActivity(), AnalysisController.class).putExtra("yDataType", YDataType.Y_STEP));
                break;
            case R.id.distace_layout:
                startActivity(new Intent(getActivity(), AnalysisController.class).putExtra("yDataType", YDataType.Y_DISTANCE));
                break;
            case R.id.runtime_layout:
                startActivity(new Intent(getActivity(), AnalysisController.class).putExtra("yDataType", YDataType.Y_RUNTIME));
                break;
            case R.id.expend_layout:
                startActivity(new Intent(getActivity(), AnalysisController.class).putExtra("yDataType", YDataType.Y_KCAL));
                break;

            default:
                break;
        }
    }


    /**
     * The percent is truncated to an int. Thresholds of 10, 15, 35, 55 and 75 give 0 to 5 lit
     * stars. For example, 3000 of 10000 is 30, which gives index 2, so stars 0 and 1 are lit and
     * stars 2 to 4 are not. Anything of 75 or more, including over 100, lights all five.
     */
    private void updateStar(int currentStep, int total) {
        int varPercent = (int) (currentStep * 100.0f / total);
        percent.setText(String.format("%d%%", varPercent));
        int index = 0;
        if (varPercent < 10)
            index = 0;
        else if (varPercent < 15)
            index = 1;
        else if (varPercent < 35)
            index = 2;
        else if (varPercent < 55)
            index = 3;
        else if (varPercent < 75)
            index = 4;
        else
            index = 5;

        // The first index stars are set to star_yes and the rest to star_no.
        for (int i = 0; i < index; i++) {
            stars[i].setImageResource(R.mipmap.star_yes);
        }
        for (int i = index; i < 5; i++) {
            stars[i].setImageResource(R.mipmap.star_no);
        }

    }

    /**
     * Refreshes the greeting and header for the current time, then queries today's data.
     */
    private void showToday() {
        sportTarget = SharePreferenceSportTarget.readShareMember(App.getApp());
        {
            int hour = Integer.valueOf(new SimpleDateFormat("HH").format(new Date()));
            if (hour < 12)
                left_tips.setText(R.string.before_tips);
            else if (hour < 18)
                left_tips.setText(R.string.after_tip);
            else
                left_tips.setText(R.string.wanshanga_tips);

        }
        {
            UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
            user_header.displayImage(userInfo.picUrl);
        }
        // The local value is copied into the field only after the query, so updateUI compares sync
        // days against this query time.
        long dateTimeLong = System.currentTimeMillis();
        dataHelper.queryDateData(dateTimeLong, Common.getWeekIndex(new SimpleDateFormat("EEEE", Locale.CHINA).format(dateTimeLong)));
        this.dateTimeLong = dateTimeLong;
    }


    @Override
    public void onSportDataAnalysis(final int totalStep, final int dayStep, final int dayRunTime, final int dayDistance, final int dayKcal, long dateTime) {
        if (getActivity() != null) {
            // Results may arrive off the main thread, so views are set through runOnUiThread.
            // Nothing happens while the page is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Distance in meters is shown as kilometers with one decimal; 1500 shows
                    // "1.5".
                    left_distance.setText(String.format("%.1f", dayDistance / 1000.0f));
                    left_time.setText(Common.getTime(dayRunTime));
                    left_expend.setText(String.format("%d", dayKcal));
                    // Stars rate totalStep against seven times the daily target; a target of 8000
                    // gives 56000.
                    updateStar(totalStep, sportTarget.targetStep * 7);
                }
            });
        }
    }

    SportTarget sportTarget = null;
    /**
     * onTodayData saves the data to preferences first, even when the page is detached. Only with
     * an activity and a bound refreshLayout does it stop the spinner and run updateUI on the UI
     * thread.
     */
    final SportDataSyncCallback sportDataSyncCallback = new SportDataSyncCallback() {
        @Override
        public void onTodayData(final HealthData data, byte... bytes) {
            lastData = data;
            SharePreferenceHealthData.saveShareMember(App.getApp(), lastData);
            Loger.e("debug===>ononTodayData ==left");
            if (getActivity() != null)
                if (refreshLayout != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            updateUI(data);
                        }
                    });
                }
        }
    };

    @Override
    public void onRefresh() {
        // When the link is down, the spinner stops at once. Otherwise it keeps spinning until
        // onTodayData or onPause stops it.
        if (bleManager.isConn()) {
            bleManager.readSportData();
        } else
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onConnState(final BleConnState bleConnState) {
        // bleIcon is checked because a state change can arrive before initEvents binds it. Only
        // CONNECTED shows the connected text; every other state shows not connected.
        if (getActivity() != null && bleIcon != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleConnState == BleConnState.CONNECTED) {
                        bleIcon.setText(R.string.device_has_conn);
                    } else {
                        bleIcon.setText(R.string.device_not_conn);
                    }
                }
            });
    }

}
