/*
 * Reconnects in the background to the device saved in SharePreferenceDevice. When started while
 * not connected, it connects at once if AbsManger reports the MAC in its connection list;
 * otherwise it scans for up to eight minutes and connects to the first advertisement with the
 * saved MAC. connFlag is a one-shot gate shared with BleManagerbak, which reopens it after an
 * unexpected drop.
 */
package obronix.common.bledevice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sytero.blemanager.AbsManger;
import com.sytero.blemanager.BleDevice;
import com.sytero.utils.Loger;

import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;

public class BleScanService extends Service implements
        BleManager.ScanListener {

    /**
     * Cleared by the first matching scan result, so later results for the same MAC do not start a
     * second connection.
     */
    public static boolean connFlag = true;
    private Watch myDevice = null;
    private BleManager bleManager = BleManager.getBleManager();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Loger.e("debug===startService---->");
        myDevice = SharePreferenceDevice
                .readShareMember(App.getApp());
        // Nothing happens without a saved device or while already connected; the service does not
        // stop itself here.
        if (myDevice != null && !bleManager.isConn()) {

            Loger.e("debug_scan" + myDevice.toString());
            if (AbsManger.isInConnList(myDevice.getMac(), App.getApp()) != null) {
               BleManager.getBleManager().connDevice(myDevice.getMac(),App.getApp());
            } else {
                _start();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void _start() {
        // Scanning starts 800 ms after the request, and a stop is scheduled 1000*60*8 ms, that is
        // 8 minutes, after scanning begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.startScan(
                        BleScanService.this);
                new Handler().postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                bleManager.stopScan();

                            }
                        }, 1000 * 60 * 8);
            }
        }, 800);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.stopScan();
            }
        }, 1200);
    }

    @Override
    public void onScan(final BleDevice device) {

        //扫描到后，如果是之前连接过的就连接
        Loger.e("debug-scan-mac:" + device.getMac());
        if (myDevice != null)
            Loger.e("debug-myDevice-mac:" + myDevice.getMac());
        if (connFlag && myDevice != null) {
            // Devices are matched only by MAC string equality with the saved device.
            if (myDevice.getMac().equals(device.getMac())) {

                connFlag = false;
                bleManager.stopScan();
                bleManager.connDevice(device.getMac(), this);

            }

        }

    }


}
