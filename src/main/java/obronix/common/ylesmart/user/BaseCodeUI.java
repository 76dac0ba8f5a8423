/*
 * Base screen for phone verification by SMS code. It binds the phone field, code field and button,
 * and registers an SMSSDK event handler that forwards each result into a main-thread Handler,
 * which maps results to toasts and to the onAuthSuccess and onAuthError hooks that subclasses
 * override. sendCode checks the phone field, first asks the server whether the number is already
 * registered when isRegister is set, then requests a code and starts a 60-second countdown on the
 * button. authSMSCode submits the entered code, and its outcome comes back later through the same
 * handler.
 */
package obronix.common.ylesmart.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;

public abstract class BaseCodeUI extends BleController {

    protected TextView getCode = null;
    protected EditText userPhone = null;
    protected EditText authCode = null;

    protected boolean isRegister = false;
    /**
     * Created on the thread that builds the activity, so SMSSDK results sent from other threads
     * are replayed here for UI work; the countdown also runs on it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);


            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event + ";result=" + result);
            if (result == SMSSDK.RESULT_COMPLETE) {
                // Only a successful submit calls onAuthSuccess; successful get-code and
                // country-list events just show a toast.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                    Toast.makeText(getApplicationContext(), R.string.submit_auth_code_success, Toast.LENGTH_SHORT).show();
                    onAuthSuccess();


                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), R.string.send_auth_code_success, Toast.LENGTH_SHORT).show();

                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), R.string.success_get_country_list, Toast.LENGTH_SHORT).show();

                }
            } else {
                // Any failed event goes to onAuthError, so a failed code request also shows the
                // wrong-code toast by default.
                if (result == SMSSDK.RESULT_ERROR) {
                    onAuthError();
                } else {

                    ((Throwable) data).printStackTrace();
                }
            }
        }
    };

    @Override
    public void initAfterCreate() {
        getCode = $View(R.id.getCode);
        userPhone = $View(R.id.et_login);
        authCode = $View(R.id.et_verify);
        // The views are looked up before registering, because handler results and the countdown
        // touch getCode.
        registerSMSSDK();
    }

    private void registerSMSSDK() {
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // afterEvent can arrive off the main thread; event, result and data ride in arg1,
                // arg2 and obj.
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every handler registered with SMSSDK, not only this screen's.
        SMSSDK.unregisterAllEventHandler();
    }

    public void sendCode(View view) {
        final String phone = userPhone.getText().toString().trim();
        if (verify()) {
            if (isRegister) {
                NetUtil.phoneHasReg(phone, new NetCallback() {
                    @Override
                    public void onResponse(final String response) {
                        // The NetCallback reply is moved to the UI thread before any views are
                        // touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the exact text "true" counts as registered; any other reply
                                // sends the code.
                                if (response.equals("true")) {
                                    ViewUtil.toast(R.string.alerdy_register_pls_login);
                                } else {
                                    // The country code comes from the selection saved in SpHelper.
                                    getCode(SpHelper.getHelper().getCode().code, phone);
                                    countTimer();
                                }
                            }
                        });
                    }
                });
            } else {
                getCode(SpHelper.getHelper().getCode().code, phone);
                countTimer();
            }
        }
    }

    void getCode(String countryCode, String phone) {
        SMSSDK.getVerificationCode(countryCode, phone);
    }

    /**
     * Seconds remaining; kept between runs and reset to 60 only when the countdown ends.
     */
    private int count = 60;

    public void countTimer() {
        // The first tick runs at once, then each tick reposts itself after one second, showing
        // "60s" down to "1s"; the next tick sees 0, restores the label and re-enables the button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (count <= 0) {
                    getCode.setClickable(true);
                    getCode.setText(R.string.auth_code);
                    handler.removeCallbacks(this);
                    count = 60;
                } else {
                    getCode.setText(count + "s");
                    // The button stays unclickable while counting, so no second code can be
                    // requested.
                    getCode.setClickable(false);
                    handler.postDelayed(this, 1000);
                    count--;
                }
            }
        }, 0);
    }

    public void authSMSCode(String countryCode) {
        // The result comes back asynchronously to handler as EVENT_SUBMIT_VERIFICATION_CODE.
        SMSSDK.submitVerificationCode(countryCode, userPhone.getText().toString().trim(), authCode.getText().toString().trim());
    }

    protected void onAuthSuccess() {

    }

    protected void onAuthError() {
        ViewUtil.toast(this, R.string.error_auth_code);
    }

    private boolean verify() {
        // Only emptiness is checked; any non-blank text passes.
        if (TextUtils.isEmpty(userPhone.getText().toString().trim())) {
            ViewUtil.toast(R.string.please_input_phone);
            return false;
        }
        return true;
    }

}
