/*
 * Main activity that binds UpgService for its whole life, asks SyncSportService for data and
 * answers Back by showing the home screen. On every resume it reads the saved watch and prepares
 * FirmwareUpgradeService with the watch's name. If Bluetooth is off it asks the system to turn it
 * on. Refusing that request shows a toast and finishes the activity.
 */
package obronix.common.ylesmart.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import obronix.common.base.IndexController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.service.FirmwareUpgradeService;
import obronix.common.ylesmart.service.SyncSportService;
import obronix.common.ylesmart.service.UpgService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;

public class ControllerUI extends IndexController {

    @Override
    public void initView() {
        super.initView();
        bindService();
        SyncSportService.getService().getData();
    }

    @Override
    public void onBackPressed() {
        goToBack();
    }

    /**
     * Launches the home screen instead of calling finish, so Back moves the app to the background.
     */
    private void goToBack() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Both the down and up events of Back are consumed and never reach super, so the home
        // launch happens once, on release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handled = true;
                goToBack();
            } else {
                handled = true;
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private static final int CODE_BT = 100;//开启蓝牙
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    protected void onResume() {
        super.onResume();
        Watch myDevice = SharePreferenceDevice.readShareMember(this);
        if (null != myDevice) {
            if (!TextUtils.isEmpty(myDevice.getName())) {
                FirmwareUpgradeService.getService().initUpdateFirmare(myDevice.getName());
            }
            // Reached only when a watch has been saved; the user's answer comes back in
            // onActivityResult under CODE_BT.
            if (!bleManager.isBLeEnabled() && null != myDevice) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, CODE_BT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call made in initView.
        unbindService(connection);
    }

    private UpgService upgService = null;

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an UpgService.UpgServiceBinder, or the cast throws
            // ClassCastException.
            upgService = ((UpgService.UpgServiceBinder) service).getService();
            upgService.initCfg(ControllerUI.this).checkUpg();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindService() {
        Intent intent = new Intent(ControllerUI.this, UpgService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_BT) {
            // Any result other than RESULT_OK, including a cancelled prompt, ends the activity.
            if (resultCode != Activity.RESULT_OK) {
                toast(R.string.sure_open_sys_ble);
                finish();
                return;
            }
        }
    }
}
