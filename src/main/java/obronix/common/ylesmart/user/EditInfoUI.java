/*
 * Lets the signed-in user edit nickname, signature, sex, age, height, weight, step length and
 * avatar. On creation it reads the stored UserInfo and SportTarget, binds the views and fills
 * them, and each picker pop writes its choice straight into sportTarget and the matching label.
 * Submitting copies the form and sportTarget into user and posts user to the server on a new
 * thread. Only when the response's status is true are both objects saved to shared preferences
 * and, if the band is connected, sportTarget pushed to it. A picked avatar is shown at once and
 * uploaded separately.
 */
package obronix.common.ylesmart.user;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.nplibrary.util.ViewUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.process.CircleImageProcessor;

import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;
import obronix.common.ylesmart.views.popw.SingleScrollerPop;

public class EditInfoUI extends BleController implements View.OnClickListener {
    private EditText userNickName;
    private EditText userSignure;
    private TextView userAge;
    private TextView userHeight;
    private TextView userWeight;
    private TextView userSex;
    private TextView userSetpLen;
    private SketchImageView user_header;
    /**
     * Read from preferences on creation; loadData overwrites its fields from the form and
     * sportTarget just before upload.
     */
    private UserInfo user = null;
    /**
     * Working copy edited by the pickers; on submit it supplies age, height, weight, step length
     * and sex to user.
     */
    private SportTarget sportTarget = null;

    /**
     * Lower bounds of the picker lists; a picker index becomes a value as bound plus index, e.g.
     * height index 70 gives 100 + 70 = 170 cm, so the load methods must start their lists at these
     * same bounds.
     */
    private static int minHeight = 100, minWeight = 30, minAge = 6, minStep = 30;
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    public int loadLayout() {
        return R.layout.ui_userinfo_edit;
    }

    @Override
    public void initAfterCreate() {
        // Both reads must come before updateUI, which dereferences user and sportTarget.
        user = SharePreferenceUserInfo.readShareMember(this);
        sportTarget = SharePreferenceSportTarget.readShareMember(this);
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, 0);
        initTitleTxt(null, getString(R.string.edit_user_info_title), getString(R.string.submit));
        // initEvents binds the view fields, so it has to run before updateUI sets their text.
        initEvents();
        updateUI();
    }

    private void updateUI() {
        // The avatar URL comes from a fresh read of the same preference store rather than from the
        // user field.
        UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
        user_header.displayImage(userInfo.picUrl);
        // Sex 1 shows as man; any other value shows as woman.
        userSex.setText(user.sex == 1 ? R.string.sport_sex_man : R.string.sport_sex_woman);
        // Prefixing an empty string turns a null nickname or signature into the text "null"
        // instead of throwing.
        userNickName.setText("" + user.nickname);
        userSignure.setText("" + user.signPicture);
        userAge.setText("" + sportTarget.age);
        // Units are added only for display; submit reads the numbers from sportTarget, never back
        // from these labels.
        userHeight.setText(sportTarget.height + "cm");
        userWeight.setText(sportTarget.weight + "kg");
        userSetpLen.setText(sportTarget.setpLen + "cm");
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Log.e("debug_click", "ssClick+fuck");
        // Focus is dropped and the soft keyboard hidden before loadData reads the text fields.
        userNickName.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(userNickName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // loadData runs on the UI thread before the worker starts, so the thread only sends an
        // already filled user.
        loadData();

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtil.updateUserInfo(user, new NetCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        super.onFailure(ex);
                        Log.e("debug_faliure", String.valueOf(ex.getMessage()));
                    }

                    @Override
                    public void onResponse(String dataString) {
                        super.onResponse(dataString);
                        Log.e("debug_response", "updateUserInfo====>" + dataString);
                        try {
                            JSONObject result = new JSONObject(dataString);
                            // Only a true status commits: preferences and the band are updated; a
                            // false status or an unparsable body leaves preferences unchanged,
                            // although user and sportTarget in memory already hold the edits.
                            if (result.getBoolean("status")) {
                                SharePreferenceSportTarget.saveShareMember(App.getApp(), sportTarget);
                                // The new target is sent to the band only while it is connected.
                                if (bleManager.isConn())
                                    bleManager.setUserTraget(sportTarget);
                                SharePreferenceUserInfo.saveShareMember(App.getApp(), user);
                                toast(R.string.modify_success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Text fields are trimmed, measurements come from sportTarget (kept current by the pickers)
     * and the phone from the login. Sex is taken from the label: it is 1 only when the label
     * equals the man string, so the label and sportTarget.sex must stay in step.
     */
    private void loadData() {
        user.nickname = userNickName.getText().toString().trim();
        user.signPicture = userSignure.getText().toString().trim();
        user.age = sportTarget.age;
        user.mobileTelephone = NetUtil.loginPhone();
        user.height = sportTarget.height;
        user.weight = sportTarget.weight;
        user.stepLongth = sportTarget.setpLen;
        sportTarget.sex = userSex.getText().equals(getString(R.string.sport_sex_man)) ? 1 : 0;
        // user.sex is always 1 or 0, never another value carried over from sportTarget.
        user.sex = sportTarget.sex == 1 ? 1 : 0;
    }

    /**
     * Binds every view field; all later methods assume these lookups succeeded.
     */
    private void initEvents() {
        userNickName = $View(R.id.user_nickname);
        userSignure = $View(R.id.user_signure);
        userAge = $View(R.id.user_age);
        userHeight = $View(R.id.user_height);
        userSex = $View(R.id.user_sex);
        userWeight = $View(R.id.user_weight);
        userSetpLen = $View(R.id.user_step_Len);
        user_header = $View(R.id.user_header);
        //设置圆形处理器
        user_header.getOptions().setProcessor(CircleImageProcessor.getInstance())
                .setErrorImage(R.mipmap.header_default);

        // Tapping the avatar opens the gallery; the chosen image comes back through
        // onActivityResult.
        user_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Gallery();
            }
        });
        // All five rows share this class's onClick, which dispatches on the view id.
        $View(R.id.item_sex).setOnClickListener(this);
        $View(R.id.item_age).setOnClickListener(this);
        $View(R.id.item_height).setOnClickListener(this);
        $View(R.id.item_weight).setOnClickListener(this);
        $View(R.id.item_steplen).setOnClickListener(this);
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return is handled; a cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Takes the first item's compressed path; the selector is opened in single
                    // mode with compression on, so one compressed image is expected.
                    final File file = new File(selectList.get(0).getCompressPath());
                    // The local file is shown before the upload starts, whatever the upload's
                    // outcome.
                    user_header.displayImage(file.getPath());
                    new Thread() {
                        @Override
                        public void run() {
                            // Upload is keyed by the login phone; both callbacks only defer to the
                            // base class, so the stored picUrl is not changed here.
                            NetUtil.uploadUserHeader(NetUtil.loginPhone(), file, new NetCallback() {
                                @Override
                                public void onResponse(String dataString) {
                                    super.onResponse(dataString);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    super.onFailure(e);
                                }
                            });
                        }
                    }.start();



                    break;
            }
        }
    }


    /**
     * Opens the picker for one image, camera allowed, with a square crop of 300 dp each way
     * converted to pixels and compression on; the result arrives in onActivityResult under
     * CHOOSE_REQUEST.
     */
    public void jump2Gallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .enableCrop(true)
                .cropWH(ViewUtil.dip2px(this, 300), ViewUtil.dip2px(this, 300))
                .scaleEnabled(true)
                .selectionMode(PictureConfig.SINGLE)
                .compress(true)
                .freeStyleCropEnabled(true)
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST);       //结果回调onActivityResult code
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_sex:
                popSex();
                break;
            case R.id.item_age:
                popAge();
                break;
            case R.id.item_height:
                popHeight();
                break;
            case R.id.item_weight:
                popWeight();
                break;
            case R.id.item_steplen:
                popStepLen();
                break;
        }
    }


    /**
     * loadSexs lists man then woman, so index 0 maps to sex 1 and index 1 to 0; the title shows
     * the current value held in sportTarget.
     */
    private void popSex() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadSexs(getUI()), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.sex = index == 0 ? 1 : 0;
                userSex.setText(index == 0 ? R.string.sport_sex_man : R.string.sport_sex_woman);
            }
        }).showTitleWithValue(R.string.sport_sex_, getString(sportTarget.sex == 1 ? R.string.sport_sex_man : R.string.sport_sex_woman));
    }

    /**
     * Index maps to minAge + index, e.g. index 0 is 6 and the last index, 194, is 200; the title
     * shows user.age, which only changes on submit.
     */
    private void popAge() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadAges(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.age = minAge + index;
                userAge.setText("" + sportTarget.age);
            }
        }).showTitleWithValue(R.string.sport_age, ("" + user.age));
    }

    /**
     * Index maps to minHeight + index, e.g. index 0 is 100 cm and index 299 is 399 cm; the title
     * shows user.height, updated only on submit.
     */
    private void popHeight() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadHeight(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.height = minHeight + index;
                userHeight.setText(sportTarget.height + "cm");
            }
        }).showTitleWithValue(R.string.sport_height, ("" + user.height));
    }


    /**
     * Index maps to minWeight + index, e.g. index 0 is 30 kg and index 169 is 199 kg; the title
     * shows user.weight.
     */
    private void popWeight() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadWeight(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.weight = minWeight + index;
                userWeight.setText(sportTarget.weight + "kg");
            }
        }).showTitleWithValue(R.string.sport_weight, ("" + user.weight));
    }

    /**
     * Index maps to minStep + index, e.g. index 0 is 30 cm and index 169 is 199 cm; the title
     * shows user.stepLongth.
     */
    private void popStepLen() {
        SingleScrollerPop.getPop(getUI()).showPicker($View(R.id.acv_win), loadStepLen(), new SingleScrollerPop.ClickCallback() {
            @Override
            public void onSelect(int index) {
                sportTarget.setpLen = minStep + index;
                userSetpLen.setText(sportTarget.setpLen + "cm");
            }
        }).showTitleWithValue(R.string.sport_step_len, ("" + user.stepLongth));
    }

    /**
     * Heights 100 to 399 inclusive, 300 entries; the first entry must equal minHeight for
     * index-to-value mapping to hold.
     */
    public static ArrayList<String> loadHeight() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minHeight; i < 400; i++) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * Weights 30 to 199 inclusive, 170 entries, starting at minWeight.
     */
    public static ArrayList<String> loadWeight() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minWeight; i < 200; i++) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * Ages 6 to 200; the bound is inclusive here, giving 195 entries.
     */
    public static ArrayList<String> loadAges() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minAge; i <= 200; i++) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * Order matters: popSex treats index 0 as man and index 1 as woman.
     */
    public static ArrayList<String> loadSexs(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(context.getString(R.string.sport_sex_man));
        result.add(context.getString(R.string.sport_sex_woman));
        return result;
    }

    /**
     * Step lengths 30 to 199 inclusive, 170 entries, starting at minStep.
     */
    public static ArrayList<String> loadStepLen() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = minStep; i < 200; i++) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * Targets 1000 to 29000 in steps of 1000, 29 entries; entry i holds (i + 1) * 1000, e.g. index
     * 4 is 5000.
     */
    public static ArrayList<String> loadTraget() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 1000; i < 30000; i += 1000) {
            result.add("" + i);
        }
        return result;
    }
}
