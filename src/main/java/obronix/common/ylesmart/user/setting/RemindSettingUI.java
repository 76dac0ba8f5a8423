/*
 * Reads which of nine notification kinds the BLE device forwards and shows each as a checkbox, and
 * on submit sends and saves the checked set. It follows the same read flow as the other settings
 * screen: register as the data-read callback, request the state, retry every second after 1.5 s
 * until onDataRead arrives, then fill the boxes on the UI thread. It also asks for notification
 * access when the service reports it disabled.
 */
package obronix.common.ylesmart.user.setting;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.RemindData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataReadCallback;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.service.NotificationService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;

public class RemindSettingUI extends BleController implements DataReadCallback{

    private CheckBox enableCall,enableMsg,enableWechat,enableQQ,enableSkype,enableWhatsapp,enableFacebook,enableTwitter, enableLine;

    BleManager bleManager = BleManager.getBleManager();
    private boolean hasReadData = false;
    private Handler handler = new Handler();

    @Override
    public int loadLayout() {
        return R.layout.ui_remind_setting;
    }

    @Override
    public void initAfterCreate() {

        // Registered before any request so the first reply reaches onDataRead.
        bleManager.registerDataReadCallback(this);

        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, getString(R.string.setting_titie), getString(R.string.submit));
        initTitleIcon(true, false);
        initTitleIcon(R.mipmap.icon_back, 0);

        initEvents();
        // The watch gets the phone's notifications only once the user has granted notification access.
        if (!NotificationService.isEnabled(this))
            NotificationService.openNotificationAccess(this);

        LoadDialogUtil.getLoadDialogUtil().showLoading(this);
        bleManager.readEnableState();
        // Retries the read once per second after an initial 1.5 s wait, until onDataRead sets
        // hasReadData.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasReadData)
                    handler.removeCallbacksAndMessages(null);
                else{
                    bleManager.readEnableState();
                    handler.postDelayed(this,1000);
                }
            }
        }, 1500);
    }

    @Override
    public void onRightClick(View rightBar) {
    // Passes the nine checkbox states in this order: call, message, WeChat, QQ, Skype, WhatsApp,
    // Facebook, Twitter, Line.
    packRemindData(RemindData.create(enableCall.isChecked(), enableMsg.isChecked(), enableWechat.isChecked(),
            enableQQ.isChecked(),enableSkype.isChecked(),enableWhatsapp.isChecked(),enableFacebook.isChecked(),
            enableTwitter.isChecked(), enableLine.isChecked()));
    }

    private void initEvents(){
        enableCall = $View(R.id.cb_call);
        enableMsg = $View(R.id.cb_msg);
        enableWechat = $View(R.id.cb_wechat);
        enableQQ = $View(R.id.cb_qq);
        enableSkype = $View(R.id.cb_skype);
        enableWhatsapp = $View(R.id.cb_whatsapp);
        enableFacebook = $View(R.id.cb_facebook);
        enableTwitter = $View(R.id.cb_twitter);
        enableLine = $View(R.id.cb_line);
    }

    /**
     * Byte 0 is not read. Bytes 1–9 drive the boxes in onRightClick's order, and only a byte of
     * exactly 1 checks a box. On a short reply the boxes before the missing index are already set
     * and the rest keep their state: a 5-byte reply updates call through QQ only.
     */
    private void updateUI(byte[] data){
        try {
        enableCall.setChecked((data[1] == 1)?true:false);
        enableMsg.setChecked((data[2] == 1)?true:false);
        enableWechat.setChecked((data[3] == 1)?true:false);
        enableQQ.setChecked((data[4] == 1)?true:false);
        enableSkype.setChecked((data[5] == 1)?true:false);
        enableWhatsapp.setChecked((data[6] == 1)?true:false);
        enableFacebook.setChecked((data[7] == 1)?true:false);
        enableTwitter.setChecked((data[8] == 1)?true:false);
        enableLine.setChecked((data[9] == 1)?true:false);
     }catch (ArrayIndexOutOfBoundsException e){
         Log.e("debug_data_error","数据异常");
     }
    }

    private void packRemindData(RemindData remindData){
        // Sends to the device first, then saves locally. The toast does not wait for any reply.
        bleManager.setRemind(remindData);
        SharePreferenceRemindData.saveShareMember(this, remindData);
        toast(R.string.setting_success,200);
    }

    @Override
    public void onDataRead(final byte[] data) {
        // Set before the post so the retry runnable stops re-requesting even if the UI runnable is
        // still queued.
        hasReadData = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                LoadDialogUtil.getLoadDialogUtil().cancel();
                updateUI(data);
            }
        });
    }

    @Override
    public void back(View clickView) {
        super.back(clickView);
        LoadDialogUtil.getLoadDialogUtil().cancel();
        // Unregisters so later replies no longer reach this screen. Retries are removed in
        // onDestroy.
        bleManager.registerDataReadCallback(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.registerDataReadCallback(null);
        LoadDialogUtil.getLoadDialogUtil().cancel();
        // Removes pending read retries so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
