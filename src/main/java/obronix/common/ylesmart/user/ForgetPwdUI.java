/*
 * Resets a forgotten password by phone verification code. The user picks a country through
 * CountryCodeUI, whose result fills countryCode; getCode sends the dialing code plus phone to
 * request a code and starts a 120-second countdown on the get-code button. forgetPwd checks every
 * field, sends phone, code and new password, and on a true status saves phone and new password as
 * the stored login and opens LoginUI. userPhone, authCode and getCode come from BaseCodeUI.
 */
package obronix.common.ylesmart.user;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.nplibrary.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;

public class ForgetPwdUI extends BaseCodeUI {

    /**
     * Null until a country is chosen; both validators refuse to send while it is null.
     */
    CountryCode countryCode;
    private TextView ref_country, ref_country_code;
    private EditText pwd, pwd2;
    /**
     * Created on the thread that builds the activity, so countdown ticks run on that thread's
     * looper and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the countdown; set back to 120 once it reaches 0.
     */
    private int count = 120;

    @Override
    public int loadLayout() {
        return R.layout.ui_forget_pwd;
    }

    @Override
    public void initAfterCreate() {
        super.initAfterCreate();
        isRegister = false;
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, R.string.reset_pwd, null);
        initTitleIcon(R.mipmap.icon_back, 0);
        pwd = $View(R.id.et_pwd);
        pwd2 = $View(R.id.et_pwd2);
        ref_country_code = $View(R.id.ref_country_code);
        ref_country = $View(R.id.ref_country);
    }

    public void getCode(View view) {
        if (simpleVer()) {
            // The dialing code and the typed digits are joined with no separator; the countdown
            // starts on any response, whatever its status.
            NetUtil.sendPhoneForGetCode(countryCode.code + userPhone.getText().toString(), new NetCallback() {
                @Override
                public void onResponse(String dataString) {
                    super.onResponse(dataString);
                    countTimer();
                }
            });
        }
    }

    public void country(View view) {
        // Request code 100 is the one onActivityResult checks, together with result code 300.
        startActivityForResult(new Intent(this, CountryCodeUI.class), 100);
    }

    public void forgetPwd(View view) {
        Log.e("debug_ss", "forget");
        if (verify()) {
            // Same joined number as getCode, so the code is checked against the number it was sent
            // to.
            NetUtil.resetPwd(countryCode.code + userPhone.getText().toString(), authCode.getText().toString(),
                    pwd.getText().toString(), new NetCallback() {
                        @Override
                        public void onResponse(final String dataString) {
                            super.onResponse(dataString);
                            // Parsing and screen changes are moved to the UI thread, as the
                            // callback may run elsewhere.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jb = new JSONObject(dataString);
                                        if (jb.getBoolean("status")) {
                                            toast(R.string.success);
                                            // The saved login holds the phone without the dialing
                                            // code, the form LoginUI fills its phone field from.
                                            SharePreferenceLogin.saveShareMember(App.getApp(), new LoginInfo(userPhone.getText().toString().trim(),
                                                    pwd.getText().toString().trim()));
                                            startActivity(new Intent(getUI(), LoginUI.class));
                                            // Finishing removes this screen so Back from the login
                                            // screen does not return to it.
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void countTimer() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count <= 0) {
                    getCode.setClickable(true);
                    getCode.setText(R.string.auth_code);
                    handler.removeCallbacks(this);
                    count = 120;
                } else {
                    getCode.setText(count + "s");
                    getCode.setClickable(false);
                    handler.postDelayed(this, 1000);
                    count--;
                }
            }
        }, 0);
    }

    /**
     * Checks region, phone, code, password, repeat and finally that both trimmed passwords match,
     * toasting only the first failure.
     */
    private boolean verify() {
        boolean flag = false;
        if (countryCode == null) {
            ViewUtil.toast(R.string.region_empty);
        } else {
            if (TextUtils.isEmpty(userPhone.getText().toString().trim())) {
                ViewUtil.toast(R.string.please_phone);
            } else {
                if (TextUtils.isEmpty(authCode.getText().toString().trim())) {
                    ViewUtil.toast(R.string.please_auth_code);
                } else {
                    if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
                        ViewUtil.toast(R.string.please_pwd);
                    } else {
                        if (TextUtils.isEmpty(pwd2.getText().toString().trim())) {
                            ViewUtil.toast(R.string.please_pwd2);
                        } else {
                            if (!pwd2.getText().toString().trim().equals(pwd.getText().toString().trim())) {
                                ViewUtil.toast(R.string.diff_pwd);
                            } else {
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Requesting a code needs only a region and a phone number.
     */
    private boolean simpleVer() {
        boolean flag = false;
        if (countryCode == null) {
            ViewUtil.toast(R.string.region_empty);
        } else {
            if (TextUtils.isEmpty(userPhone.getText().toString().trim())) {
                ViewUtil.toast(R.string.please_phone);
            } else {
                flag = true;
            }
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 300 for request 100 carries a chosen country in the "code" extra; the
        // choice is also kept through SpHelper.
        if (resultCode == 300 && requestCode == 100) {
            countryCode = (CountryCode) data.getSerializableExtra("code");
            SpHelper.getHelper().saveCode(countryCode);
            ref_country.setText(countryCode.name);
            ref_country_code.setText(countryCode.code);
        }
    }
}
