/*
 * Edits the wearer's sex, age, height, weight, stride length, daily step target and sport time,
 * and keeps them in step between the band, local preferences and the server. On create it asks
 * BleManager for the stored profile, and the Handler repeats that request after 1.5 s and then
 * every second until onDataRead sets hasReadData. onDataRead moves to the UI thread, parses the
 * bytes and passes them to updatetUI, which fills the views and sends the body values to the
 * server in the background. The pickers then change the sportTarget field in place, and the submit
 * button writes that object to the band, the preferences and the server.
 */
package obronix.common.ylesmart.user.setting;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataReadCallback;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;
import obronix.common.ylesmart.views.popw.SingleScrollerPop;

public class SportTargetUI extends BleController implements View.OnClickListener, DataReadCallback {

    /**
     * Lower bounds of the picker lists; each onSelect turns the chosen index back into a value as
     * min + index, or min + index * step for step target and sport time, so these must match the
     * load* methods.
     */
    private static int minHeight = 100;
    private static int minWeight = 30;
    private static int minAge = 6;
    private static int minStep = 30;
    private static int minTarget = 1000;
    private static int minSportTime = 10;
    private TextView tvAge, tvSex, tvHeight, tvWeight, tvStep, tvStepLen, tvTime;
    /**
     * Loaded from preferences first, then replaced by the device reading; the pickers edit this
     * object in place and submit sends it.
     */
    private SportTarget sportTarget = null;

    /**
     * Read once when the screen object is built; the age, height, weight and stride picker titles
     * show its values.
     */
    private UserInfo user = SharePreferenceUserInfo.readShareMember(App.getApp());
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    public int loadLayout() {
        return R.layout.ui_sport_target;
    }

    @Override
    public void initAfterCreate() {
        bleManager.registerDataReadCallback(this);
        // Must be loaded before a reading arrives, because updatetUI copies targetStep and
        // sportTime out of it.
        sportTarget = SharePreferenceSportTarget.readShareMember(this);
        // The loading dialog stays up until onDataRead, onDestroy or back cancels it.
        LoadDialogUtil.getLoadDialogUtil().showLoading(this);
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, getString(R.string.sport_title), getString(R.string.submit));
        initTitleIcon(R.mipmap.icon_back, 0);
        initEvents();
        bleManager.registerDataReadCallback(this);
        bleManager.readUserTarget();
        // Retry loop: first check after 1500 ms, then every 1000 ms, re-sending readUserTarget
        // until a reading has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (hasReadData) {
                    // Clears every pending post on this handler, which ends the loop.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    bleManager.readUserTarget();
                    handler.postDelayed(this, 1000);
                }

            }
        }, 1500);
    }

    @Override
    public void onRightClick(View view) {
        //将用户设置保存到网络
        bleManager.setUserTraget(sportTarget);
        SharePreferenceSportTarget.saveShareMember(this, sportTarget);
        // Works on the stored profile rather than the user field, and copies the edited body
        // values into it.
        UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
        userInfo.age = sportTarget.age;
        userInfo.height = sportTarget.height;
        userInfo.weight = sportTarget.weight;
        // UserInfo and SportTarget both store sex as 1 for man.
        userInfo.sex = sportTarget.sex;
        userInfo.stepLongth = sportTarget.setpLen;
        SharePreferenceUserInfo.saveShareMember(App.getApp(), userInfo);
        // Passed no callback, so the toast below is shown without waiting for the server's answer.
        NetUtil.updateUserInfo(userInfo, null);
        toast(R.string.setting_success, 200);
    }

    private void initEvents() {
        tvAge = $View(R.id.user_age);
        tvSex = $View(R.id.user_sex);
        tvHeight = $View(R.id.user_height);
        tvWeight = $View(R.id.user_weight);
        tvStep = $View(R.id.user_step);
        tvStepLen = $View(R.id.user_stepLen);
        tvTime = $View(R.id.user_sport_time);


        $View(R.id.target_age).setOnClickListener(this);
        $View(R.id.target_height).setOnClickListener(this);
        $View(R.id.target_weight).setOnClickListener(this);
        $View(R.id.target_step).setOnClickListener(this);
        $View(R.id.target_stepLen).setOnClickListener(this);
        $View(R.id.target_sex).setOnClickListener(this);
        $View(R.id.target_sport_time).setOnClickListener(this);
    }

    /**
     * The parsed device values are shown, copied into user and kept in the sportTarget field with
     * its step target and sport time, so submit sends what the screen shows.
     */
    private void updatetUI(SportTarget sportTarget) {
        // The step target and sport time are kept from the current object, not taken from the
        // parsed reading; e.g. a stored targetStep of 8000 is still shown as 8000 after the device
        // data arrives.
        sportTarget.targetStep = this.sportTarget.targetStep;
        sportTarget.sportTime = this.sportTarget.sportTime;
        this.sportTarget = sportTarget;
        //更新界面上的数据
        if (sportTarget.sex == 1)
            tvSex.setText(R.string.sport_sex_man);
        else
            tvSex.setText(R.string.sport_sex_woman);

        tvAge.setText("" + sportTarget.age);
        tvHeight.setText("" + sportTarget.height);
        tvWeight.setText("" + sportTarget.weight);
        tvStep.setText("" + this.sportTarget.targetStep);
        tvStepLen.setText("" + sportTarget.setpLen);
        tvTime.setText("" + this.sportTarget.sportTime);
        //把用户信息更新到手机上
        user.age = sportTarget.age;
        user.height = sportTarget.height;
        user.weight = sportTarget.weight;
        user.stepLongth = sportTarget.setpLen;
        updateUserInfo(user);
    }

    @Override
    public void onClick(View view) {
        // Maps each tapped row to its picker.
        switch (view.getId()) {
            case R.id.target_sex:
                popSex();
                break;
            case R.id.target_age:
                popAge();
                break;
            case R.id.target_height:
                popHeight();
                break;
            case R.id.target_weight:
                popWeight();
                break;
            case R.id.target_stepLen:
                popStepLen();
                break;
            case R.id.target_step:
                popTarget();
                break;
            case R.id.target_sport_time:
                popSportTime();
            default:

                break;
        }
    }


    /**
     * loadSportTime lists 10, 20 … 300, so index i gives 10 + i * 10; e.g. index 5 gives 60.
     */
    private void popSportTime() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadSportTime(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.sportTime = (minSportTime + index * 10);
                tvTime.setText("" + sportTarget.sportTime);
            }
        }).showTitleWithValue(R.string.sport_target_time, "" + sportTarget.sportTime);
    }

    /**
     * loadTraget lists 1000 … 30000, so index i gives 1000 + i * 1000; e.g. index 7 gives 8000.
     */
    private void popTarget() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadTraget(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.targetStep = (minTarget + index * 1000);
                tvStep.setText("" + sportTarget.targetStep);
            }
        }).showTitleWithValue(R.string.sport_step, "" + sportTarget.targetStep);
    }

    /**
     * Set in onDataRead and read by the retry runnable to decide whether to post itself again.
     */
    private boolean hasReadData = false;
    /**
     * new Handler() binds to the Looper of the thread that builds this screen, so the retry
     * runnable runs there.
     */
    private Handler handler = new Handler();

    @Override
    public void onDataRead(final byte[] data) {
        hasReadData = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any pending retry before the reading is shown.
                handler.removeCallbacksAndMessages(null);
                LoadDialogUtil.getLoadDialogUtil().cancel();
                updatetUI(SportTarget.readFromDevice(data));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadDialogUtil.getLoadDialogUtil().cancel();
        LoadDialogUtil.getLoadDialogUtil().cancel();
        // Passing null unregisters this screen so no later reading reaches it; removing posts
        // stops the retry loop.
        bleManager.registerDataReadCallback(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void back(View view) {
        super.back(view);
        LoadDialogUtil.getLoadDialogUtil().cancel();
        // Unregisters at once; the pending retries are removed later in onDestroy.
        bleManager.registerDataReadCallback(null);
    }

    /**
     * Each call starts a new thread for the request; the profile is saved locally only when the
     * JSON reply has "status" true, so {"status":false} leaves the stored copy untouched.
     */
    public void updateUserInfo(final UserInfo user) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                NetUtil.updateUserInfo(user, new NetCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        Log.e("debug_faliure", e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        Log.e("debug_response", "updateUserInfo====>" + result);
                        try {
                            if (new JSONObject(result).getBoolean("status")) {
                                SharePreferenceUserInfo.saveShareMember(App.getApp(), user);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or has no boolean "status", lands here and
                            // nothing is saved.
                            e.printStackTrace();
                        }
                    }

                });

            }
        }).start();
    }

    private void popSex() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadSexs(getUI()), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                // loadSexs puts man at index 0, so index 0 maps to sex 1 and index 1 to sex 0.
                sportTarget.sex = index == 0 ? 1 : 0;
                tvSex.setText(index == 0 ? R.string.sport_sex_man : R.string.sport_sex_woman);
            }
        }).showTitleWithValue(R.string.sport_sex_, getString(sportTarget.sex == 1 ? R.string.sport_sex_man : R.string.sport_sex_woman));

    }

    private void popAge() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadAges(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                // Index i gives 6 + i, e.g. index 24 gives age 30; the title shows user.age, not
                // the edited value.
                sportTarget.age = (minAge + index);
                tvAge.setText("" + sportTarget.age);
            }
        }).showTitleWithValue(R.string.sport_age, "" + user.age);
    }

    private void popHeight() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadHeight(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                // Index i gives 100 + i, matching loadHeight's 100 … 399.
                sportTarget.height = (minHeight + index);
                tvHeight.setText("" + sportTarget.height);
            }
        }).showTitleWithValue(R.string.sport_height, "" + user.height);
    }

    private void popWeight() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadWeight(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                // Index i gives 30 + i, matching loadWeight's 30 … 199.
                sportTarget.weight = (minWeight + index);
                tvWeight.setText("" + sportTarget.weight);
            }
        }).showTitleWithValue(R.string.sport_weight, "" + user.weight);
    }

    private void popStepLen() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadStepLen(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                // Index i gives 30 + i, matching loadStepLen's 30 … 199.
                sportTarget.setpLen = (minStep + index);
                tvStepLen.setText("" + sportTarget.setpLen);
            }
        }).showTitleWithValue(R.string.sport_step_len, "" + user.stepLongth);
    }

    /**
     * 300 entries, 100 through 399; the upper bound is exclusive.
     */
    public static ArrayList<String> loadHeight() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minHeight; i < 400; i++) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * 170 entries, 30 through 199.
     */
    public static ArrayList<String> loadWeight() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minWeight; i < 200; i++) {
            result.add(i + "");
        }
        return result;
    }

    /**
     * Inclusive bound: 195 entries, 6 through 200.
     */
    public static ArrayList<String> loadAges() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minAge; i <= 200; i++) {
            result.add(i + "");
        }
        return result;
    }

    /**
     * The order must stay man then woman, because popSex maps index 0 to sex 1.
     */
    public static ArrayList<String> loadSexs(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(context.getString(R.string.sport_sex_man));
        result.add(context.getString(R.string.sport_sex_woman));
        return result;
    }

    /**
     * 170 entries, 30 through 199.
     */
    public static ArrayList<String> loadStepLen() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minStep; i < 200; i++) {
            result.add(i + "");
        }
        return result;
    }

    public static ArrayList<String> loadTraget() {
        ArrayList<String> result = new ArrayList<String>();
        // i runs 0, 1000 … 29000, giving 30 entries from 1000 to 30000.
        for (int i = 0; i < 30000; i += 1000) {
            result.add((minTarget + i) + "");
        }
        return result;
    }

    public static ArrayList<String> loadSportTime() {
        ArrayList<String> result = new ArrayList<String>();
        // 30 entries from 10 to 300 in steps of 10.
        for (int i = 0; i < 30; i++) {
            result.add((minSportTime + i * 10) + "");
        }
        return result;
    }
}
