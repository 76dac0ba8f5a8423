/*
 * Full-screen splash activity that waits once, routes to the guide, the login or the controller
 * screen, and then finishes itself. A single handler posts the routing task, and `onDestroy`
 * removes it if the activity closes before the delay runs out.
 */
package obronix.common.ylesmart.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.sytero.utils.Loger;

import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.controller.ControllerUI;
import obronix.common.ylesmart.guide.GuideUI;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.user.LoginUI;

public class LaunchUI extends Activity {
    private boolean isDebug = false;

    /**
     * This is created with the activity on the main thread, so the posted task runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before `setContentView`, because Android rejects
        // `requestFeature` once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_launch);

        // Splash stays up for 2000 ms before routing. On first run it goes to the guide. Otherwise
        // an empty stored login or password goes to login, and saved credentials go to ControllerUI.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否首次启动APP
                if (SpHelper.getHelper().isFirstRunApp()) {
                    startActivity(new Intent(LaunchUI.this, GuideUI.class));
                } else {
                    LoginInfo loginInfo = SharePreferenceLogin.readShareMember(App.getApp());
                    Loger.e("debug--->" + loginInfo.toString());
                    if (TextUtils.isEmpty(loginInfo.login) || TextUtils.isEmpty(loginInfo.pwd)) {
                        startActivity(new Intent(LaunchUI.this, LoginUI.class));
                        // Only the login route sets a custom enter and exit animation; the other
                        // two use the default transition.
                        LaunchUI.this.overridePendingTransition(R.anim.ap2, R.anim.ap1);
                    } else {
                        startActivity(new Intent(LaunchUI.this, ControllerUI.class));
                    }
                }
                // The splash finishes on every route, so Back never returns to it.
                LaunchUI.this.finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the splash is closed within the 2000 ms, this drops the pending routing task so no
        // screen is started from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
