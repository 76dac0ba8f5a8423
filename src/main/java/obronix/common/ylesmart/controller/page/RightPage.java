/*
 * Runs the profile and settings page: each RippleLinearLayout item reports a confirmed tap to
 * onConfirmClick, which routes it by view id. Items that talk to the watch first check the BLE
 * link and show please_conn_device when it is down. Logout and system reset ask for confirmation
 * through SureDialog. A firmware update runs only when the network version is newer than the local
 * one, and then picks the OTA screen from the saved device's advertising data. onResume refreshes
 * the name and photo from stored user info.
 */
package obronix.common.ylesmart.controller.page;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.nplibrary.page.BasePage;
import com.example.nplibrary.util.ViewUtil;
import com.example.ripples.RippleLinearLayout;
import com.example.ripples.listener.OnClickConfirmListener;
import com.sytero.utils.Loger;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.process.CircleImageProcessor;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.LoginInfo;
import obronix.common.bledevice.bean.UserInfo;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.dialog.SureDialog;
import obronix.common.ylesmart.service.RunService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLogin;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;
import obronix.common.ylesmart.user.EditInfoUI;
import obronix.common.ylesmart.user.LoginUI;
import obronix.common.ylesmart.user.MyCarKeyUI;
import obronix.common.ylesmart.user.setting.AboutUI;
import obronix.common.ylesmart.user.setting.ClockAlarmUI;
import obronix.common.ylesmart.user.setting.NotRemindUI;
import obronix.common.ylesmart.user.setting.RemindSettingUI;
import obronix.common.ylesmart.user.setting.ScanDeviceActivity;
import obronix.common.ylesmart.user.setting.SportTargetUI;
import obronix.common.ylesmart.user.setting.SubmitIdea;
import obronix.common.ylesmart.user.setting.ota.OTAUI;
import obronix.common.ylesmart.user.setting.ota.SYDOTAUI;

public class RightPage extends BasePage implements OnClickConfirmListener {

    private SketchImageView user_header;
    private TextView nickName;


    @Override
    protected int loadPageXmlId() {
        return R.layout.page_right;
    }

    @Override
    protected void initPage() {
        // Order: ViewUtil gets the activity context first, then views and listeners are bound,
        // then the reset dialog used by right_item13 is built.
        ViewUtil.initContext(getActivity());
        initEvent();
        initDialog();
    }

    private BleManager bleManager = BleManager.getBleManager();
    private SureDialog sureDialog = null;

    private void initDialog() {
        // The reset dialog is built once and reused for every right_item13 tap; confirming calls
        // bleManager.resetSys.
        if (sureDialog == null) {
            sureDialog = new SureDialog(getActivity()) {
                @Override
                protected void onSure() {
                    bleManager.resetSys();
                }
            };
        }
    }


    /**
     * Every item uses the confirm listener rather than a plain click listener, so all routing
     * happens in onConfirmClick.
     */
    @SuppressLint("WrongViewCast")
    private void initEvent() {
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item1)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item2)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item4)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item5)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item3)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item6)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.subimit)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item8)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item9)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item11)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.right_item13)).setOnClickConfirmListener(this);
        ((RippleLinearLayout) contentView.findViewById(R.id.item_car_key)).setOnClickConfirmListener(this);
        nickName = $View(R.id.nickName);
        user_header = $View(R.id.user_header);
        // The header is cropped to a circle, with header_default as the error image.
        user_header.getOptions().setProcessor(CircleImageProcessor.getInstance()).setErrorImage(R.mipmap.header_default);
        $View(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        // Fills the name and photo once at setup; onResume repeats this so edits made in
        // EditInfoUI show.
        updateUserInfo();
    }

    private void logOut() {
        // A new dialog is built for each logout tap. On confirm, it cancels the RunService
        // notification, stores a LoginInfo with empty user and password, clears user info and
        // sport target, opens LoginUI and finishes the host activity.
        SureDialog sureDialog = new SureDialog(getActivity()) {
            @Override
            protected void onSure() {
                NotificationManager notificationManager = (NotificationManager)
                        getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
                notificationManager.cancel(RunService.APP_NOTIFICATION_ID);
                SharePreferenceLogin.saveShareMember(App.getApp(), new LoginInfo("", ""));
                SharePreferenceUserInfo.clearAll(App.getApp());
                SharePreferenceSportTarget.clearAll(App.getApp());
                Intent intent = new Intent(getActivity(), LoginUI.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        };
        sureDialog.showTipss(R.string.sure_exit_logout, R.string.cancel, R.string.sure);

    }

    public void updateUserInfo() {
        UserInfo userInfo = SharePreferenceUserInfo.readShareMember(App.getApp());
        user_header.displayImage(userInfo.picUrl);
        nickName.setText(userInfo.nickname);
    }

    @Override
    public void onConfirmClick(View view) {
        switch (view.getId()) {
            case R.id.right_item2:
                // An empty stored password counts as logged out: a toast shows, the host activity
                // finishes, and LoginUI opens; otherwise the profile editor opens.
                if (TextUtils.isEmpty(SharePreferenceLogin.readShareMember(App.getApp()).pwd)) {
                    ViewUtil.toast(R.string.please_login);
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginUI.class));
                } else
                    startActivity(new Intent(getActivity(), EditInfoUI.class));
                break;
            case R.id.right_item1:
                startActivity(new Intent(getActivity(), ScanDeviceActivity.class));
                break;

            case R.id.right_item6:
                // Guard shared by every watch item: when not connected, a toast shows and break
                // skips the screen or command.
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                startActivity(new Intent(getActivity(), SportTargetUI.class));
                break;

            case R.id.right_item4:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                bleManager.findWatch();
                break;
            case R.id.right_item9:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                startActivity(new Intent(getActivity(), ClockAlarmUI.class));
                break;
            case R.id.right_item5:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                startActivity(new Intent(getActivity(), RemindSettingUI.class));
                break;
            case R.id.subimit:
                startActivity(new Intent(getActivity(), SubmitIdea.class));
                break;
            case R.id.right_item8:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                Loger.e("debug-net->" + App.devceNetFirmware.toString());
                Loger.e("debug-local->" + App.devceLocalFirmware.toString());
                // An update starts only when the network version is strictly greater; local 3 and
                // net 3 give the is_last_firmware toast, while net 4 goes on to jump2OTA.
                if (App.devceNetFirmware.version <= App.devceLocalFirmware.version) {
                    ViewUtil.toast(getActivity(), R.string.is_last_firmware);
                    break;
                }
                jump2OTA();
                break;
            case R.id.right_item3:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                startActivity(new Intent(getActivity(), NotRemindUI.class));
                break;
            case R.id.right_item11:
                startActivity(new Intent(getActivity(), AboutUI.class));
                break;
            case R.id.right_item13:
                // Reuses the dialog from initDialog; resetSys runs only when the user confirms.
                sureDialog.showTipss(R.string.sure_reset_sys, R.string.cancel, R.string.sure);

                break;
            case R.id.item_car_key:
                if (!bleManager.isConn()) {
                    ViewUtil.toast(R.string.please_conn_device);
                    break;
                }
                startActivity(new Intent(getActivity(), MyCarKeyUI.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the code jump2OTA uses; result 200 hides the new-version mark when that
        // view is set.
        if (resultCode == 200 && requestCode == 100) {//ota成功刷新界面
            if (getActivity() != null)
                if (newVersion != null)
                    newVersion.setVisibility(View.GONE);
        }
    }

    private View newVersion;

    /**
     * Reads the saved Watch and takes the first four characters of its advertising "FF" entry:
     * "0200" opens SYDOTAUI, "0100" opens OTAUI, and a missing entry or other value opens nothing.
     * Both screens are started for result with request 100.
     */
    private void jump2OTA() {
        Watch watch = SharePreferenceDevice.readShareMember(App.getApp());
        Loger.e("debug___>" + watch.toString());
        if (watch.getAdvData() != null) {
            String deviceFlag = watch.getAdvData().get("FF");
            if (deviceFlag != null) {
                deviceFlag = deviceFlag.substring(0, 4);
                if (deviceFlag.equals("0100") || deviceFlag.equals("0200")) {
                    if (deviceFlag.equals("0200")) {
                        startActivityForResult(new Intent(getActivity(), SYDOTAUI.class), 100);
                    } else {
                        startActivityForResult(new Intent(getActivity(), OTAUI.class), 100);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
        // The new-version mark shows when the local firmware version is below the network one and
        // is hidden otherwise. Nothing happens while the view is unset.
        if (newVersion != null) {
            Log.e("debug_firmare", App.devceLocalFirmware.version + "===>");
            Log.e("debug_firmare", App.devceNetFirmware.version + "===>");
            if (App.devceLocalFirmware.version < App.devceNetFirmware.version) {
                newVersion.setVisibility(View.VISIBLE);
            } else {
                newVersion.setVisibility(View.GONE);
            }
        }

    }
}
