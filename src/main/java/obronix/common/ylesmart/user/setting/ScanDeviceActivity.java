/*
 * Lets the user manage one bonded watch and find new ones over BLE: it shows the bonded device
 * saved in shared preferences, scans for advertisers whose manufacturer data carries a matching
 * flag, and connects to a chosen or saved device. Each user action writes device_Operation (and,
 * for connects, tmpMyBleDevice) before calling into the BLE manager, and onConnState later reads
 * them to decide what the resulting connect or disconnect means. A single Handler holds both the
 * 15-second scan auto-stop and the delayed battery refresh, so stopScan cancels both. The
 * connection callback is registered in onResume.
 */
package obronix.common.ylesmart.user.setting;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nplibrary.util.ViewUtil;
import com.sytero.blemanager.BleConnState;
import com.sytero.blemanager.BleDevice;
import com.sytero.utils.Loger;

import java.util.ArrayList;
import java.util.HashSet;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.ConnCallback;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.dialog.SureDialog;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;

public class ScanDeviceActivity extends BleController implements ConnCallback {
    private TextView myDeviceName;
    private TextView myDeviceMac;
    private TextView MyDeviceBattery;

    private View searchView;

    private TextView conn_flag;
    private Button searchBtn;
    private BleDevice tmpMyBleDevice;
    /**
     * Values for device_Operation; -1 means no pending action and matches no case in onConnState.
     */
    private static final int ADD_DEVICE = 1;
    private static final int CON_DEVICE = 2;
    private static final int DEL_DEVICE = 3;
    /**
     * Left unchanged after onConnState handles it, so later state changes are read against the
     * last action until back, onDestroy or a new action resets it.
     */
    private int device_Operation = -1;

    ListView scan_list = null;
    ScanAdapter scanAdapter = null;

    /**
     * Backing list of the scan adapter; only changed on the UI thread.
     */
    private ArrayList<BleDevice> datas = new ArrayList<>();
    /**
     * MACs already listed; a device that advertises repeatedly is added to datas only once.
     */
    private HashSet<String> scanList = new HashSet<>();
    private BleManager bleManager = BleManager.getBleManager();
    AnimatorSet animatorSet = new AnimatorSet();
    BleManager.ScanListener scanListener = new BleManager.ScanListener() {
        @Override
        public void onScan(BleDevice device) {
            // Only advertisements with an "FF" entry are considered; the hex value must be longer
            // than four characters and begin with "0100" or "0200", otherwise the device is
            // ignored. For example "0100AB" passes, while "0100" alone is dropped by the length
            // check.
            if (device.getAdvData().containsKey("FF")) {
                String hexStr = device.getAdvData().get("FF");
                if (hexStr == null || TextUtils.isEmpty(hexStr) || hexStr.length() <= 4) {
                    return;
                }
                String deviceFlag = hexStr.substring(0, 4);
                if (!(deviceFlag.equals("0100") || deviceFlag.equals("0200"))) return;
                if (!scanList.contains(device.getMac())) {
                    scanList.add(device.getMac());
                    // The adapter's list must be changed and notified on the UI thread, so both
                    // are posted there from the scan callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.add(device);
                            scanAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };

    private boolean isScan = false;
    private boolean loadOnce = false;
    /**
     * Created with the activity, so posted runnables run on the UI thread and can touch views
     * directly.
     */
    private Handler handler = new Handler();

    /**
     * 加载布局
     */
    @Override
    public int loadLayout() {
        return R.layout.ui_device_scan;
    }

    /**
     * 创建完成后进行的初始化操作
     */
    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(true, false);
        initTitleTxt(null, getString(R.string.right_item1_txt), null);
        initTitleIcon(R.mipmap.icon_back, 0);
        myDeviceName = $View(R.id.myDeviceName);
        myDeviceMac = $View(R.id.myDeviceMac);
        MyDeviceBattery = $View(R.id.batteryTv);
        conn_flag = $View(R.id.conn_flag);
        scan_list = $View(R.id.scan_list);
        searchBtn = $View(R.id.searchBtn);
        searchView = $View(R.id.searchView);
        // Picking a row in the list leads to the bond-and-connect confirmation instead of
        // connecting straight away.
        scanAdapter = new ScanAdapter(this, datas) {
            @Override
            protected void onDeviceChoice(BleDevice device) {
                super.onDeviceChoice(device);
                bondAndConnDevice(device);
            }
        };
        scan_list.setAdapter(scanAdapter);
        initScan();

        // Repeating pulse on the search view: it grows from scale 0 to 10 while fading from opaque
        // to clear, every 2500 ms, until stopScan ends it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(searchView, "scaleX", 0.0f, 10.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(searchView, "scaleY", 0.0f, 10.0f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator trans = ObjectAnimator.ofFloat(searchView, "alpha", 1.0f, 0.0f);
        trans.setRepeatMode(ObjectAnimator.RESTART);
        trans.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(2500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(trans);
        // This later call replaces the decelerate interpolator, so the set runs with linear
        // timing.
        animatorSet.setInterpolator(new LinearInterpolator());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so connection results reach onConnState while this screen is
        // shown.
        bleManager.registerConnCallback(this);
        // The connection label is shown only when a bonded watch is saved, and then reflects the
        // manager's live state.
        Watch watch = SharePreferenceDevice.readShareMember(this);
        if (watch == null) {
            conn_flag.setVisibility(View.GONE);
        } else {
            conn_flag.setVisibility(View.VISIBLE);
            conn_flag.setText(bleManager.isConn() ? R.string.device_has_conn : R.string.device_not_conn);
        }
    }

    /**
     * 显示本地保存的已绑定设备信息
     */
    private void initScan() {
        // Fills the "my device" area from the saved watch; the battery is shown only when already
        // connected, since App.battery is not meaningful otherwise.
        Watch watch = SharePreferenceDevice.readShareMember(this);
        Loger.e("debug==>本地数据" + (watch != null));
        if (watch != null) {
            myDeviceName.setVisibility(View.VISIBLE);
            myDeviceName.setText(watch.getName());
            myDeviceMac.setVisibility(View.VISIBLE);
            myDeviceMac.setText(watch.getMac());
            if (bleManager.isConn()) {
                MyDeviceBattery.setVisibility(View.VISIBLE);
                MyDeviceBattery.setText(App.battery + "%");
            }
            $View(R.id.noDevice).setVisibility(View.INVISIBLE);
        } else {
            myDeviceName.setVisibility(View.INVISIBLE);
            myDeviceMac.setVisibility(View.INVISIBLE);
            MyDeviceBattery.setVisibility(View.INVISIBLE);
            $View(R.id.noDevice).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown after a failed reconnect; device_Operation is still CON_DEVICE when this connects
     * again, so another failure brings this dialog back.
     */
    private void showReConn(final Watch watch) {
        SureDialog sureDialog = new SureDialog(this) {
            @Override
            protected void onSure() {
                LoadDialogUtil.getLoadDialogUtil().showLoading(getUI(), R.string.conn_ing);
                // Freezes the search pulse while the connect is in progress; scanning itself keeps
                // running.
                animatorSet.pause();
                bleManager.connDevice(watch.getMac(), App.getApp());
            }
        }.showTipss(R.string.conn_failure_try, R.string.cancel, R.string.sure);
        sureDialog.setCanceledOnTouchOutside(true);
        sureDialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanList.clear();
        datas.clear();
        device_Operation = -1;
        stopScan();
    }

    /**
     * 点击我的设备
     *
     * @param view
     */
    public void myDeviceClick(View view) {
        final Watch watch = SharePreferenceDevice.readShareMember(this);
        if (watch == null || TextUtils.isEmpty(watch.getMac())) {
            return;
        }
        Loger.e("debug_conn" + watch.toString());
        SureDialog sureDialog = new SureDialog(this) {
            @Override
            protected void onSure() {
                if (bleManager.isConn()) {
                    ViewUtil.toast(R.string.has_connected);
                } else {
                    animatorSet.pause();
                    device_Operation = CON_DEVICE;
                    // Kept so that a failed reconnect can offer to try again.
                    tmpMyBleDevice = watch;
                    LoadDialogUtil.getLoadDialogUtil().showLoading(getUI(), R.string.conn_ing);
                    bleManager.connDevice(watch.getMac(), App.getApp());
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                showDelteDialog();
            }
        }.showTipss(R.string.sure_delete_bond_info, R.string.delete_bond, R.string.conn_device);
        sureDialog.setCanceledOnTouchOutside(true);
        sureDialog.setCancelable(true);
    }

    /**
     * 确认后绑定并连接所选设备
     *
     * @param device
     */
    private void bondAndConnDevice(final BleDevice device) {
        // Only one connection is allowed: if the manager is already connected, the user is told so
        // and nothing changes.
        SureDialog sureDialog = new SureDialog(this) {
            @Override
            protected void onSure() {
                if (bleManager.isConn()) {
                    ViewUtil.toast(R.string.has_one);
                } else {
                    device_Operation = ADD_DEVICE;
                    tmpMyBleDevice = device;
                    LoadDialogUtil.getLoadDialogUtil().showLoading(getUI(), R.string.conn_ing);
                    animatorSet.pause();
                    bleManager.connDevice(tmpMyBleDevice.getMac(), App.getApp());

                }
            }
        }.showTipss(R.string.bond_and_conn_device, R.string.cancel, R.string.sure);
        sureDialog.setCanceledOnTouchOutside(true);
        sureDialog.setCancelable(true);
    }

    /**
     * Not cancelable, so the user must confirm or choose cancel explicitly.
     */
    private void showDelteDialog() {
        new SureDialog(this) {
            @Override
            protected void onSure() {
                // The saved bond is removed before disconnecting.
                SharePreferenceDevice.clearAll(App.getApp());
                // Set before disConn so the disconnect callback falls into the DEL_DEVICE
                // branches, which do nothing.
                device_Operation = DEL_DEVICE;
                if (bleManager.isConn()) {
                    bleManager.disConn();
                }
                $View(R.id.noDevice).setVisibility(View.VISIBLE);
                conn_flag.setVisibility(View.GONE);
                myDeviceMac.setVisibility(View.GONE);
                myDeviceName.setVisibility(View.GONE);
                MyDeviceBattery.setVisibility(View.GONE);
            }
        }.showTipss(R.string.sure_delede_this_bond, R.string.cancel, R.string.sure).setCancelable(false);
    }

    @Override
    public void onConnState(final BleConnState bleConnState) {
        // The callback may arrive off the UI thread, so all handling is posted to it; the loading
        // dialog is closed for every state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtil.getLoadDialogUtil().cancel();
                if (bleConnState == BleConnState.CONNECTED) {
                    switch (device_Operation) {
                        case ADD_DEVICE:
                            // Turns the scanned device into the saved bond; from now on initScan
                            // and onResume read this record.
                            Watch watch = new Watch(tmpMyBleDevice);
                            SharePreferenceDevice.saveShareMember(App.getApp(), watch);
                            myDeviceName.setVisibility(View.VISIBLE);
                            myDeviceName.setText(watch.getName());
                            // Shows the battery at once when a value is already known (above 0),
                            // and again 3000 ms later to pick up a value read after connecting.
                            if (App.battery > 0) {
                                MyDeviceBattery.setVisibility(View.VISIBLE);
                                MyDeviceBattery.setText(App.battery + "%");
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyDeviceBattery.setVisibility(View.VISIBLE);
                                    MyDeviceBattery.setText(App.battery + "%");
                                }
                            }, 3000);
                            conn_flag.setText(R.string.device_has_conn);
                            conn_flag.setVisibility(View.VISIBLE);
                            myDeviceMac.setVisibility(View.VISIBLE);
                            myDeviceMac.setText(watch.getMac());
                            $View(R.id.noDevice).setVisibility(View.INVISIBLE);
                            break;
                        case CON_DEVICE:
                            conn_flag.setText(R.string.device_has_conn);
                            // As after adding a device, the battery is shown 3000 ms later, once
                            // it has been read.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyDeviceBattery.setVisibility(View.VISIBLE);
                                    MyDeviceBattery.setText(App.battery + "%");
                                }
                            }, 3000);
                            break;
                        case DEL_DEVICE:
                            break;
                    }
                } else {
                    switch (device_Operation) {
                        // A failed first connect to a scanned device is dropped without a retry
                        // offer; only reconnecting the saved device offers one.
                        case ADD_DEVICE:
                            break;
                        case CON_DEVICE:
                            if (tmpMyBleDevice != null) {
                                showReConn(new Watch(tmpMyBleDevice));
                            }
                            break;
                        case DEL_DEVICE:
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void back(View view) {
        stopScan();
        // Resetting the operation stops a late connection result from being treated as a pending
        // add or reconnect.
        device_Operation = -1;
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        stopScan();
        super.onBackPressed();
    }

    /**
     * Toggles scanning. Because stopScan clears isScan, after the 15 s auto-stop the next tap
     * starts a new scan rather than stopping.
     */
    public void scanBtn(View view) {
        isScan = !isScan;
        if (isScan) {
            onceScan();
        } else {
            stopScan();
        }
    }


    private void onceScan() {
        // Calling stopScan first cancels any earlier auto-stop timer, so a restart gets a full 15
        // seconds instead of being cut short by the older timer.
        stopScan();
        isScan = true;
        searchBtn.setText(R.string.stop_scan);
        bleManager.startScan(scanListener);
        searchView.setVisibility(View.VISIBLE);
        animatorSet.start();
        // While scanning the button is given the transparent color; stopScan restores its drawable
        // background.
        searchBtn.setBackgroundColor(getResources().getColor(R.color.trans));
        // Auto-stop after 15 × 1000 = 15000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 15 * 1000);
    }

    private void stopScan() {
        isScan = false;
        // Removing with a null token drops every pending runnable on this handler: the 15 s
        // auto-stop and also the 3 s battery refresh posted after a device connects.
        handler.removeCallbacksAndMessages(null);
        bleManager.stopScan();
        searchBtn.setText(R.string.start_scan);
        // end() jumps the animators to their final values; hiding the view afterwards removes the
        // faded pulse.
        animatorSet.end();
        searchView.setVisibility(View.INVISIBLE);
        searchBtn.setBackgroundResource(R.drawable.bg_seach_btn);
    }
}
