/*
 * Sets up process-wide state at launch. It keeps a static reference to itself, toggles the
 * notification service component, registers a minute-tick receiver, starts background services and
 * a call-state listener, then sets up crash reporting, the data helper and preferences. Static
 * fields hold the network and local firmware versions, the device function flags and the battery
 * level shared across screens. getApp returns null until onCreate has run, so the static version
 * helpers depend on the application having been created.
 */
package obronix.common.ylesmart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.BleScanService;
import obronix.common.bledevice.FuntionType;
import obronix.common.bledevice.bean.Watch;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.SpHelper;
import obronix.common.ylesmart.receiver.LiveActionReceiver;
import obronix.common.ylesmart.receiver.MyPhoneStateListener;
import obronix.common.ylesmart.service.NotificationService;
import obronix.common.ylesmart.service.RunService;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.user.setting.ota.Firmware;

public class App extends MultiDexApplication {

    private static App app;//单例
    /** 网络最新的硬件版本 */
    public static Firmware devceNetFirmware =  new Firmware();
    /**  本地的硬件版本 */
    public static Firmware devceLocalFirmware =  new Firmware();
    public static FuntionType funtionType = new FuntionType();
    public static int battery = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApp already works in every init step below.
        app = this;
        initNotifyCfg();
        initReceiver();
        initService();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        DataHelper.getHelper();
        SpHelper.init(this);
    }

    private void initReceiver() {
        // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered in
        // code, which is why it is registered here and not in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(new LiveActionReceiver(), filter);
    }


    /**
     * 1.初始化service
     */
    public void initService() {
        // The scan service starts only when Bluetooth is on, no link is up and a watch was saved
        // earlier. The notification and run services start in every case.
        BleManager bleManager = BleManager.getBleManager();
        Watch myDevice = SharePreferenceDevice.readShareMember(this);
        boolean bLeEnabled = bleManager.isBLeEnabled();
        if (bLeEnabled && !bleManager.isConn()) {
            if (myDevice != null) {
                Intent intent = new Intent(this, BleScanService.class);
                startService(intent);
            }
        }
        Intent intent = new Intent(this, NotificationService.class);
        startService(intent);
        Intent intentRun = new Intent(this, RunService.class);
        startService(intentRun);
        startListenerCall();
    }


    /**
     * 2.初始化notificationListenerService
     */
    private void initNotifyCfg() {
        // Disabling and then re-enabling the component leaves it enabled and makes the package
        // manager register it again. DONT_KILL_APP keeps the running process alive during the
        // switch.
        PackageManager pm = this.getPackageManager();
        ComponentName cn = new ComponentName(this, NotificationService.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 3.初始化定制call
     */
    TelephonyManager manager;
    private  void startListenerCall(){
        // Call state changes are passed to a new MyPhoneStateListener. The manager is kept in a
        // field, but the listener object is not kept here.
        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        manager.listen(new MyPhoneStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * have this permission declared:
     * <uses-permission android:name="android.permission.READ_CONTACTS"></uses-permission>
     * <uses-permission android:name="android.permission.READ_CALL_LOG"></uses-permission>
     */
    public int getMissCallNumber(){
        // Counts call log rows that are missed calls still flagged new. Only the TYPE column is
        // projected because only the row count is used, and a null cursor gives 0.
        String query_selection = " type=? and new=?";
        String [] selecetionArgs = {CallLog.Calls.MISSED_TYPE+"","1"};
        Cursor cursor = getApp().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.TYPE}, query_selection,selecetionArgs,"date desc");
        int missCallNumber = 0;
        if (cursor != null) {
            missCallNumber = cursor.getCount();
            cursor.close();
        }
        Log.i("debug_call_未接来电:","result:"+missCallNumber);
        return missCallNumber;
    }

    public static App getApp() {
        return app;
    }

    /**
     * Falls back to "1.0.0" if the package lookup throws.
     */
    public static String getVersionName() {
        String versionName;
        try {
            versionName = getPackInfp().versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * Falls back to 1 if the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode;
        try {
            versionCode = getPackInfp().versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 1;
        }
        return versionCode;
    }

    /**
     * Flag 0 asks only for the basic package info, which carries both version fields.
     */
    public static PackageInfo getPackInfp() throws PackageManager.NameNotFoundException {
        PackageManager manager = getApp().getPackageManager();
        return manager.getPackageInfo(getApp().getPackageName(), 0);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate, so classes in secondary
        // dex files can load on platforms without native multidex.
        MultiDex.install(this);
    }

}
