/*
 * Registers a user by phone number in several steps. The user picks a country through
 * CountryCodeUI and fills in the phone, SMS code and two passwords, and register() validates these
 * fields. Only then does it ask the BaseCodeUI parent to check the SMS code with the chosen
 * country code. When onAuthSuccess runs, the phone, country code and password go to the server
 * through NetUtil. The JSON "status" flag of the reply decides between opening ControllerUI and
 * showing an error toast. countryCode is shared state: it stays null until a country is picked,
 * and verify() blocks registration while it is null.
 */
package obronix.common.ylesmart.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.nplibrary.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;

public class RegisterUI extends BaseCodeUI {

    private EditText pwd;
    private EditText pwd2;

    private TextView ref_country_code;
    private TextView ref_country;

    CountryCode countryCode;

    @Override
    public int loadLayout() {
        return R.layout.ui_register;
    }

    @Override
    public void initAfterCreate() {
        super.initAfterCreate();
        // Set after super.initAfterCreate() so this value replaces whatever the base setup leaves
        // in the inherited flag.
        isRegister = false;
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, R.string.register, null);
        initTitleIcon(R.mipmap.icon_back, 0);
        pwd = $View(R.id.et_pwd);
        pwd2 = $View(R.id.et_pwd2);
        ref_country_code = $View(R.id.ref_country_code);
        ref_country = $View(R.id.ref_country);

    }

    @Override
    protected void onAuthSuccess() {

        Log.e("debug_register", "验证码通过");
        // The password is sent exactly as typed, without the trim that verify() applies when
        // comparing. countryCode is non-null here because register() only reaches the code check
        // after verify() passed.
        NetUtil.phoneRegister(userPhone.getText().toString(), countryCode.code, pwd.getText().toString(), new NetCallback() {
            @Override
            public void onResponse(final String dataString) {
                // runOnUiThread makes the toasts, startActivity and finish run on the main thread,
                // whichever thread delivered the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // getBoolean throws JSONException when "status" is missing or not a
                            // boolean. The same happens for a body that is not valid JSON. In
                            // those cases only the stack trace is printed and the user sees no
                            // message.
                            boolean isRegisterSuccess = jsonObject.getBoolean("status");
                            if (isRegisterSuccess) {
                                ViewUtil.toast(R.string.regsiter_success);
                                startActivity(new Intent(getUI(), ControllerUI.class));
                                // Finish so that Back from ControllerUI does not return to
                                // registration.
                                finish();

                            } else {
                                // Any false status shows the had_regsiter message; the reply
                                // carries no other reason.
                                ViewUtil.toast(R.string.had_regsiter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    public void register(View view) {
        // verify() runs first so countryCode.code is never read while countryCode is null, which
        // would otherwise throw NullPointerException.
        if (verify()) {
            authSMSCode(countryCode.code);
        }
    }

    public void country(View view) {
        // Request code 100 is matched in onActivityResult, together with result code 300 from the
        // picker.
        startActivityForResult(new Intent(this, CountryCodeUI.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. Any other result, such as leaving the picker without a choice,
        // keeps the previous countryCode and labels.
        if (resultCode == 300 && requestCode == 100) {
            countryCode = (CountryCode) data.getSerializableExtra("code");
            // Besides updating this screen, the chosen country is persisted through SpHelper.
            SpHelper.getHelper().saveCode(countryCode);
            ref_country.setText(countryCode.name);
            ref_country_code.setText(countryCode.code);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so exactly one toast is shown.
     * Values are trimmed, so whitespace-only input counts as empty. Passwords "abc " and "abc"
     * count as matching.
     */
    private boolean verify() {
        boolean result = false;
        if (countryCode == null) {
            ViewUtil.toast(R.string.region_empty);
        } else if (TextUtils.isEmpty(userPhone.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_phone);
        } else if (TextUtils.isEmpty(authCode.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_auth_code);
        } else if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_pwd);
        } else if (TextUtils.isEmpty(pwd2.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_pwd2);
        } else if (!pwd2.getText().toString().trim().equals(pwd.getText().toString().trim())) {
            ViewUtil.toast(R.string.diff_pwd);
        } else {
            result = true;
        }
        return result;
    }
}
