/*
 * Signs the user in with phone and password, pre-filled from the saved login. jump2Main validates,
 * shows a loading dialog and hands netCallback to NetUtil.loginByPhone. On a true status the
 * callback saves the login, copies age, height, weight, step length and sex from the returned user
 * into the stored SportTarget, saves the user and opens ControllerUI. Other buttons open
 * registration or password reset, or go to ControllerUI without signing in.
 */
package obronix.common.ylesmart.user;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.nplibrary.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.base.BleController;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

public class LoginUI extends BleController implements View.OnClickListener {

    private EditText et_phone, et_pwd;
    private CheckBox pwdShow;
    /**
     * Read on creation; updateUI and the login callback both dereference it and write into it.
     */
    private LoginInfo loginInfo = null;

    @Override
    public int loadLayout() {
        return R.layout.ui_login;
    }

    @Override
    public void initAfterCreate() {
        enableTitleBar(false);
        loginInfo = SharePreferenceLogin.readShareMember(this);
        et_phone = $View(R.id.et_phone);
        et_pwd = $View(R.id.et_pwd);
        pwdShow = $View(R.id.pwdShow);
        // When checked the password is shown as plain text; unchecked it is masked again.
        pwdShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Runs after the views are bound, filling them from the saved login.
        updateUI();
        $View(R.id.registerTv).setOnClickListener(this);
        $View(R.id.toMainBtn).setOnClickListener(this);
        $View(R.id.ref_forget_pwd).setOnClickListener(this);
    }

    private void updateUI() {
        et_phone.setText(loginInfo.login);
        et_pwd.setText(loginInfo.pwd);
    }

    public void jump2Main(View view) {
        if (verify()) {
            // The dialog is cancelled on success, on a false status and on failure.
            LoadDialogUtil.getLoadDialogUtil().showLoading(this, R.string.login_ing);
            NetUtil.loginByPhone(et_phone.getText().toString().trim(), et_pwd.getText().toString().trim(), netCallback);
        }
    }

    /*登陆服务器结构*/
    public NetCallback netCallback = new NetCallback() {
        @Override
        public void onResponse(String dataString) {
            super.onResponse(dataString);
            Log.e("debug_login_result", dataString);
            try {
                // Parsing happens before switching threads; an unparsable body is routed to
                // onFailure so the dialog still closes.
                final JSONObject result = new JSONObject(dataString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialogUtil.getLoadDialogUtil().cancel();
                        try {
                            if (result.getBoolean("status")) {
                                loginInfo.login = et_phone.getText().toString().trim();
                                loginInfo.pwd = et_pwd.getText().toString().trim();
                                // The profile comes from the "user" object of the response.
                                UserInfo userInfo = UserInfo.parserFormJson(result.getJSONObject("user").toString());
                                // The stored target is read first so fields other than the five
                                // copied below keep their saved values.
                                SportTarget sportTarget = SharePreferenceSportTarget.readShareMember(getUI());
                                sportTarget.age = userInfo.age;
                                sportTarget.height = userInfo.height;
                                sportTarget.weight = userInfo.weight;
                                sportTarget.setpLen = userInfo.stepLongth;
                                sportTarget.sex = userInfo.sex;
                                SharePreferenceLogin.saveShareMember(getUI(), loginInfo);
                                SharePreferenceSportTarget.saveShareMember(getUI(), sportTarget);
                                SharePreferenceUserInfo.saveShareMember(getUI(), userInfo);
                                startActivity(new Intent(getUI(), ControllerUI.class));
                                // Finishing removes the login screen so Back from ControllerUI
                                // does not return to it.
                                finish();
                            } else
                                ViewUtil.toast(R.string.phone_or_pwd_err);
                        } catch (JSONException e) {
                            // A missing status or user key lands here after the dialog is already
                            // closed, with no message shown.
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            super.onFailure(ex);
            // onFailure may be called from onResponse or from the network side, so UI work is
            // always posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast(R.string.login_failure, 200);
                    LoadDialogUtil.getLoadDialogUtil().cancel();
                }
            });
        }
    };

    /**
     * Requires a non-empty trimmed phone, then a non-empty trimmed password, toasting the first
     * one missing.
     */
    private boolean verify() {
        boolean flag = false;
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_phone);
        } else {
            if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                ViewUtil.toast(R.string.please_pwd);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerTv:
                startActivity(new Intent(this, RegisterUI.class));
                break;
            case R.id.ref_forget_pwd:
                startActivity(new Intent(this, ForgetPwdUI.class));
                break;
            // Opens ControllerUI without checking fields or contacting the server.
            case R.id.toMainBtn:
                startActivity(new Intent(getUI(), ControllerUI.class));
                finish();
                break;

        }
    }
}
