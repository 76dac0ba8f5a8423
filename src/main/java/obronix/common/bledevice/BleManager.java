/*
 * Drives a Bluetooth LE link to a watch through one shared instance: it scans for advertisers,
 * builds a connection manager whose callbacks send reads, notifications, write confirmations and
 * errors back into this class, and routes the results to registered callbacks and to fields on
 * App. When characteristics load, a fixed startup list of reads, writes and a notification enable
 * runs one step at a time, each step started by a handler message that the previous step's
 * completion queues. Most public read and write calls do nothing until that list has finished.
 * Outgoing message chunks are sent one per confirmed write, and IndexController.canReadStep is
 * switched off during pushes and call alerts and back on when they end.
 */
package obronix.common.bledevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sytero.blemanager.AbsManger;
import com.sytero.blemanager.BleConnState;
import com.sytero.blemanager.BleDevice;
import com.sytero.blemanager.BleUtil;
import com.sytero.blemanager.ErrCode;
import com.sytero.utils.Loger;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import obronix.common.base.IndexController;
import obronix.common.bledevice.bean.ClockAlarm;
import obronix.common.bledevice.bean.HealthData;
import obronix.common.bledevice.bean.LowPower;
import obronix.common.bledevice.bean.RemindData;
import obronix.common.bledevice.bean.SportTarget;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.ble.helper.DataNotifyCallback;
import obronix.common.ylesmart.ble.helper.DataReadCallback;
import obronix.common.ylesmart.ble.helper.SportDataSyncCallback;
import obronix.common.ylesmart.ble.helper.util.SoundUtil;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.receiver.MyPhoneStateListener;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.user.setting.ota.Firmware;

/**
 * The UUID_* names used unqualified below are not declared in this class, so they reach it through
 * the BLEConfig interface.
 */
public class BleManager implements BLEConfig {

    /**
     * The adapter is taken once, when the instance is built, and isBLeEnabled, startScan and
     * stopScan all use that same reference.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Guards startScan, so a second start while scanning neither restarts the scan nor replaces
     * the listener.
     */
    private boolean isScan = false;

    /**
     * Built eagerly when the class loads, and the constructor is private, so getBleManager is the
     * only way to reach it.
     */
    private static BleManager bleManager = new BleManager();

    private BleManager() {
    }

    public boolean isBLeEnabled() {
        return adapter.isEnabled();
    }

    public static BleManager getBleManager() {
        return bleManager;
    }

    private ScanListener scanListener;

    public interface ScanListener {
        void onScan(BleDevice device);
    }

    /**
     * If a scan is already running, the listener passed here is ignored and the earlier one keeps
     * receiving devices.
     */
    public void startScan(ScanListener scanListener) {
        Loger.e("debug_scan 开始扫描设备");
        if (!isScan) {
            this.scanListener = scanListener;
            adapter.startLeScan(scanCallback);
            isScan = true;
        }
    }


    /**
     * stopScan leaves scanListener set, and when no scan is running it does nothing.
     */
    public void stopScan() {
        Loger.e("debug_scan 停止扫描设备");
        if (isScan) {
            adapter.stopLeScan(scanCallback);
            isScan = false;
        }
    }

    /**
     * Each advertisement is parsed, and only devices whose advertising map has an "FF" entry reach
     * the listener; the hex conversion of that entry is used for logging only.
     */
    final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleDevice bleDevice = BleDevice.parserFromScanData(device, scanRecord, rssi);
            if (bleDevice.getAdvData() != null) {
                HashMap<String, String> advData = bleDevice.getAdvData();
                if (advData.containsKey("FF")) {
                    byte[] data = BleUtil.hexStr2Byte(advData.get("FF"));
                    Loger.i("debug_ble_scan_" + BleUtil.byte2HexStr(data));
                    if (scanListener != null)
                        scanListener.onScan(bleDevice);
                }
            }
        }
    };


    /**
     * Kept after the call returns and invoked from handReadData each time a UUID_function_type
     * read completes, including the read that the startup list makes first.
     */
    private FunctionCallback functionCallback = null;

    public interface FunctionCallback {
        void onFunction(FuntionType funtionType);
    }

    /**
     * With no connection manager, the callback is still stored, so it fires on a later read of the
     * function type.
     */
    public void readFunction(FunctionCallback functionCallback) {
        this.functionCallback = functionCallback;
        if (absManger != null)
            absManger.readData(UUID_firmware_service, UUID_function_type);
    }


    /**
     * Formats the current local time as six hyphen-separated fields and packs them into 7 bytes:
     * year low byte, year high byte, then month, day, hour, minute and second, one byte each. MM
     * makes the month 1-based. For example, hour "13" becomes 0x0D and minute "45" becomes 0x2D.
     */
    public static byte[] createTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String str = smp.format(time);
        String[] timeArr = str.split("-");
        return new byte[]{
                (byte) ((Integer.valueOf(timeArr[0]) & 0x00ff)),
                (byte) ((Integer.valueOf(timeArr[0]) & 0xff00) >> 8),
                (byte) (Integer.valueOf(timeArr[1]) & 0x00ff),
                (byte) (Integer.valueOf(timeArr[2]) & 0x00ff),
                (byte) (Integer.valueOf(timeArr[3]) & 0x00ff),
                (byte) (Integer.valueOf(timeArr[4]) & 0x00ff),
                (byte) (Integer.valueOf(timeArr[5]) & 0x00ff),
        };
    }


    //***************************************************************

    private List<BleUnitTask> bleUnitTaskList = new ArrayList<>();

    /**
     * Position of the next startup task to dispatch: readSomeCfg resets it to 0, and the handler
     * increments it after each dispatch.
     */
    private int bleUnitTaskIndex = 0;

    /**
     * Being a set, it holds each callback at most once, and it is iterated in no fixed order when
     * a connection state arrives.
     */
    private HashSet<ConnCallback> connCallbacks = new HashSet<>();

    public void registerConnCallback(ConnCallback connCallback) {

        if (!connCallbacks.contains(connCallback)) {
            connCallbacks.add(connCallback);
        }
    }


    public void unRegisterConnCallback(ConnCallback connCallback) {
        if (connCallbacks.contains(connCallback)) {
            connCallbacks.remove(connCallback);
        }
    }


    /**
     * The live connection manager: connDevice replaces it, and it is set to null on any state
     * other than CONNECTED, which is what the many null checks below rely on.
     */
    private AbsManger absManger = null;

    private boolean isConn = false;
    /**
     * Becomes true only when the handler finds the startup list exhausted; every connection state
     * change resets it, so gated calls stay blocked until the list runs again.
     */
    private boolean isFirstConnTaskEnd = false;

    /**
     * A single slot shared by all four measurement enables, so enabling one measurement replaces
     * the callback of any other.
     */
    private DataNotifyCallback dataNotifyCallback = null;

    private HashSet<SportDataSyncCallback> dataSyncCallbacks = new HashSet<>();

    public void connDevice(String mac, final Context context) {
        absManger = new AbsManger(mac, context) {
            @Override
            protected void connResult(BleConnState connResult) {
                // isConn and isFirstConnTaskEnd are set before listeners are notified, so
                // listeners already see the new state.
                BleManager.this.isConn = connResult == BleConnState.CONNECTED;
                BleManager.this.isFirstConnTaskEnd = false;
                if (connResult != BleConnState.CONNECTED) {
                    BleManager.this.absManger = null;
                    // A push cut off by the drop ends with it, so later pushes and step reads go on.
                    BleManager.this.isPushing = false;
                    IndexController.canReadStep = true;
                    // Only CONNERROR schedules a reconnect, after a 2000 ms delay and only if the
                    // adapter is still on; other disconnect states just notify the listeners.
                    if (connResult == BleConnState.CONNERROR) {
                        Loger.e("debug_ble_ 连接异常 ");
                        BleManager.this.isConn = false;
                        BleManager.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isBLeEnabled()) {//说明此时断开连接，蓝牙是打开着的,可以重连接
                                    Loger.e("debug_ble 蓝牙此时还打开着，判定为异常断开，开启BleService扫描");
                                    // The flag is set before the service starts, so the service
                                    // can see the request.
                                    BleScanService.connFlag = true;
                                    context.startService(new Intent(context, BleScanService.class));
                                } else {
                                    Loger.e("debug_ble 关闭了蓝牙 不处理异常，也就不开启扫描");
                                }
                            }
                        }, 2000);
                    }
                }

                for (ConnCallback connCallback : BleManager.this.connCallbacks) {
                    connCallback.onConnState(connResult);
                }


            }

            @Override
            protected void onLoadCharas(BluetoothGatt gatt) {
                Loger.e("debug-ble 加载回调");
                readSomeCfg();
            }


            @Override
            protected void onDataRead(boolean isCharacteristic, byte[] data, UUID... uuid) {
                super.onDataRead(isCharacteristic, data, uuid);
                // The data is dispatched first, and only then is the next startup step queued, and
                // only for the four startup reads.
                if (isCharacteristic) {
                    BleManager.this.handReadData(data, uuid);
                    BleManager.this.handWithReadHandler(uuid);
                }
            }

            @Override
            protected void onDataChange(UUID uuid, byte[] data) {
                super.onDataChange(uuid, data);
                BleManager.this.handReceiveData(uuid, data);
            }

            @Override
            protected void onDataWrite(boolean isCharacteristic, byte[] data, UUID... uuids) {
                super.onDataWrite(isCharacteristic, data, uuids);
                if (isCharacteristic) {
                    UUID uuid = uuids[0];
                    if (uuid.equals(UUID_msg_push)) {
                        BleManager.this.handler.sendEmptyMessage(MSG_PUSH);
                    }
                }
                // Called for descriptor writes as well as characteristic writes.
                BleManager.this.handWithWriteHandler(uuids);
            }


            @Override
            protected void onException(ErrCode errCode, String msg, UUID... uuids) {
                super.onException(errCode, msg);

                if (errCode == ErrCode.ERR_WRITE_CHARA) {
                    UUID uuid = uuids[0];
                    if (uuid.equals(UUID_msg_push)) {
                        BleManager.this.isPushing = false;
                        IndexController.canReadStep = true;
                        BleManager.this.resetPushCfg();
                    }
                }
            }

        };
        absManger.connect();
    }

    /**
     * Only the four reads in the startup list advance it; reads such as the clock or low-power
     * reads never queue a startup message.
     */
    private void handWithReadHandler(UUID[] uuids) {

        UUID uuid = uuids[0];
        if (uuid.equals(UUID_function_type) || uuid.equals(UUID_battery) || uuid.equals(UUID_history_data) || uuid.equals(UUID_firmware_version)) {
            sendMsgWithFirstTask(MSG_WHAT_FIRST_TASK);
        }
    }

    /**
     * Matches the three startup writes and UUID_find_phone, so the notification enable at the end
     * of the list can, once reported here, lead to the message that marks the list done. After the
     * list ends, sendMsgWithFirstTask ignores these calls.
     */
    private void handWithWriteHandler(UUID[] uuids) {
        UUID uuid = uuids[0];
        if (uuid.equals(UUID_sync_time) || uuid.equals(UUID_remind_enable) || uuid.equals(UUID_user) || uuid.equals(UUID_find_phone)) {
            sendMsgWithFirstTask(MSG_WHAT_FIRST_TASK);
        }
    }

    //***************************************************************
    public boolean isConn() {
        return isConn;
    }

    public void disConn() {
        // This only requests a disconnect; isConn and absManger change when connResult reports the
        // new state.
        if (absManger != null) {
            absManger.disConnect();
        }
    }

    public AbsManger getAbsManager() {
        return null;
    }

    //读取一些重要参数  首次读取

    private void readSomeCfg() {
        // Each characteristic load restarts the list from the first task, discarding any progress
        // from an earlier connection.
        bleUnitTaskIndex = 0;
        bleUnitTaskList.clear();
        //首次指令
        bleUnitTaskList.add(BleUnitTask.createRead(UUID_firmware_service, UUID_function_type));
        bleUnitTaskList.add(BleUnitTask.createRead(UUID_BATTERY_SERVICE, UUID_battery));
        // The time is captured when the list is built, about 30 ms before the handler dispatches
        // the write.
        bleUnitTaskList.add(BleUnitTask.createWrite(UUID_SERVICE, UUID_sync_time, 2, createTime()));
        bleUnitTaskList.add(BleUnitTask.createRead(UUID_SERVICE, UUID_history_data));
        bleUnitTaskList.add(BleUnitTask.createRead(UUID_firmware_service, UUID_firmware_version));
        // The stored reminder settings are written without response (option 3).
        bleUnitTaskList.add(BleUnitTask.createWrite(UUID_SERVICE, UUID_remind_enable, 3, SharePreferenceRemindData.readShareMember(App.getApp()).loadData()));
        bleUnitTaskList.add(BleUnitTask.createWrite(UUID_SERVICE, UUID_user, 2, SharePreferenceSportTarget.readShareMember(App.getApp()).loadData()));
        // Eight tasks in all: after the eighth is dispatched the index equals the size, so the
        // next message sets isFirstConnTaskEnd.
        bleUnitTaskList.add(BleUnitTask.createNotifyOrIndicate(UUID_SERVICE, UUID_find_phone, 4));
        // Only the first task is queued here; each later task is queued by the completion of the
        // one before it.
        sendMsgWithFirstTask(MSG_WHAT_FIRST_TASK);
    }

//**********************

    //找手环

    public void findWatch() {
        // Sent without response, so no write confirmation is expected for this command.
        if (isConn && isFirstConnTaskEnd) //只有首次指令执行后才能正常读写
            absManger.writeDataWithOutResponse(UUID_ALERT_SERVICE, UUID_alert_level, new byte[]{0x01});
    }

    //读取闹钟
    public void readClock() {
        // Like every gated method below, this does nothing until the startup list has finished;
        // the data read arrives through handReadData and dataReadCallback.
        if (isConn && isFirstConnTaskEnd) {
            absManger.readData(UUID_SERVICE, UUID_clock_alarm);
        }
    }

    //设置多个闹钟
    public void setClock(ClockAlarm... clockAlarm) {
        if (isConn && isFirstConnTaskEnd) {
            // All the alarms passed in go into a single write built by ClockAlarm.loadMutliClock.
            absManger.writeData(UUID_SERVICE, UUID_clock_alarm, ClockAlarm.loadMutliClock(clockAlarm));
        }
    }

    //读取勿扰
    public void readNotRemindData() {
        if (isConn && isFirstConnTaskEnd) {
            absManger.readData(UUID_SERVICE, UUID_low_power);
        }
    }

    //设置勿扰
    public void setLowPower(LowPower lowPower) {
        if (isConn && isFirstConnTaskEnd) {
            absManger.writeData(UUID_SERVICE, UUID_low_power, lowPower.loadData());
        }
    }

    //读取用户信息
    public void readUserTarget() {
        if (isConn && isFirstConnTaskEnd) {
            absManger.readData(UUID_SERVICE, UUID_user);
        }
    }

    //设置用户目标
    public void setUserTraget(SportTarget sportTarget) {
        if (isConn && isFirstConnTaskEnd) {
            absManger.writeData(UUID_SERVICE, UUID_user, sportTarget.loadData());
        }
    }

    //读取提醒状态
    public void readEnableState() {
        if (isConn && isFirstConnTaskEnd) {
            absManger.readData(UUID_SERVICE, UUID_remind_enable);
        }
    }

    //设置提醒
    public void setRemind(RemindData remindData) {
        if (isConn && isFirstConnTaskEnd) {
            absManger.writeData(UUID_SERVICE, UUID_remind_enable, remindData.loadData());
        }
    }

    //同步运动数据
    public void readSportData() {
        if (isConn && isFirstConnTaskEnd) {
            // The reply is handled in handReadData, where every registered SportDataSyncCallback
            // gets it through onTodayData.
            absManger.readData(UUID_SERVICE, UUID_rsc_measure);
        }
    }

    //回复出厂设置重启
    public void resetSys() {
        if (isConn && isFirstConnTaskEnd) {
            absManger.writeData(UUID_SERVICE, UUID_reset_sys, new byte[]{0x01});
        }
    }

    //测量心率
    public void enableMeasureHr(boolean enable, DataNotifyCallback dataNotifyCallback) {
        // Not gated by isFirstConnTaskEnd, only by absManger. Disabling any measurement clears the
        // shared callback, even if another measurement set it.
        this.dataNotifyCallback = enable ? dataNotifyCallback : null;
        if (absManger != null) {
            if (enable)
                absManger.enableNotity(UUID_SERVICE, UUID_rsc_measure);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_rsc_measure);
        }
    }

    //测量血压
    public void enableMeasureBlood(boolean enable, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + enable + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = enable ? dataNotifyCallback : null;
        if (absManger != null) {
            if (enable)
                absManger.enableNotity(UUID_SERVICE, UUID_blood_measure);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_blood_measure);
        }
    }

    //测量心率变异性
    public void enableMeasureHrv(boolean enable, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + enable + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = enable ? dataNotifyCallback : null;
        if (absManger != null) {
            if (enable)
                absManger.enableNotity(UUID_SERVICE, UUID_HRV);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_HRV);
        }
    }

    //测量房颤
    public void enableMeasureAF(boolean enable, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + enable + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = enable ? dataNotifyCallback : null;
        if (absManger != null) {
            if (enable)
                absManger.enableNotity(UUID_SERVICE, UUID_AF);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_AF);
        }
    }


    /**
     * Duplicate registrations are stored once; all registered callbacks get today's data and
     * nothing is removed automatically.
     */
    public void registerSportDataSyncCallback(SportDataSyncCallback callback) {
        if (!dataSyncCallbacks.contains(callback)) {
            dataSyncCallbacks.add(callback);
        }
    }

    public void unRegisterSportDataSyncCallback(SportDataSyncCallback callback) {
        if (dataSyncCallbacks.contains(callback)) {
            dataSyncCallbacks.remove(callback);
        }
    }

    /**
     * Only the last registered callback is kept. It receives raw bytes for clock, remind, user and
     * low-power reads alike, so the caller must know which read it asked for.
     */
    private DataReadCallback dataReadCallback = null;


    public void registerDataReadCallback(DataReadCallback callback) {
        dataReadCallback = callback;
    }

    private SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Chooses a branch by the first UUID passed.
     */
    private void handReadData(byte[] dta, UUID... uuids) {
        Loger.e("debug_ble_data: " + uuids[0] + BleUtil.byte2HexStr(dta));
        UUID uuid = uuids[0];
        if (uuid.equals(UUID_clock_alarm)) {
            if (dataReadCallback != null) {
                dataReadCallback.onDataRead(dta);
            }
        } else if (uuid.equals(UUID_remind_enable)) {
            if (dataReadCallback != null) {
                dataReadCallback.onDataRead(dta);
            }
        } else if (uuid.equals(UUID_user)) {
            if (dataReadCallback != null) {
                dataReadCallback.onDataRead(dta);
            }
        } else if (uuid.equals(UUID_low_power)) {
            if (dataReadCallback != null) {
                dataReadCallback.onDataRead(dta);
            }
        } else if (uuid.equals(UUID_rsc_measure)) {
            for (SportDataSyncCallback dataSyncCallback : dataSyncCallbacks) {
                // Each callback parses the bytes itself, and the exception is caught per callback,
                // so data too short for one callback does not stop the others.
                try {
                    dataSyncCallback.onTodayData(HealthData.parderFromDevice(dta), dta);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } else if (uuid.equals(UUID_history_data)) {
            // History data is saved and uploaded as yesterday's record through sync.
            sync(HealthData.parderFromDeviceWithOutSleeep(dta));

            for (SportDataSyncCallback callback : dataSyncCallbacks) {
            }

        } else if (uuid.equals(UUID_firmware_version)) {
            App.devceLocalFirmware = Firmware.parserFromDevice(dta);
        } else if (uuid.equals(UUID_function_type)) {
            FuntionType funtionType = FuntionType.parserFromDevice(dta);
            App.funtionType = funtionType;
            if (functionCallback != null)
                functionCallback.onFunction(funtionType);
            Loger.e("debug_function:" + App.funtionType.debugInfo());
        } else if (uuid.equals(UUID_battery)) {
            // The mask reads the byte as unsigned, so a raw byte of -56 (0xC8) is stored as 200,
            // not a negative level.
            App.battery = dta[0] & 0xff;
        }
    }

    private void handReceiveData(UUID uuid, byte[] data) {
        // UUID_rsc_measure is checked separately from the chain below, so its notification goes to
        // the same shared callback as blood, HRV and AF.
        if (uuid.equals(UUID_rsc_measure)) {
            if (dataNotifyCallback != null)
                dataNotifyCallback.onDataNotify(data);
        }

        if (uuid.equals(UUID_blood_measure) || uuid.equals(UUID_HRV) || uuid.equals(UUID_AF)) {
            if (dataNotifyCallback != null) {
                dataNotifyCallback.onDataNotify(data);
            }
        } else if (uuid.equals(UUID_find_phone)) {
            handFindPhone(data);
        } else if (uuid.equals(UUID_battery)) {
            // Battery notifications update the same App field as the startup battery read.
            App.battery = data[0] & 0xff;
        }
    }

    /**
     * 0x01 starts the find sound and schedules a stop after 10 seconds, 0x00 stops it at once, and
     * any other value is ignored; an empty array throws, and the exception is caught here.
     */
    private void handFindPhone(byte[] data) {
        try {
            if (data[0] == 0x01) {
                SoundUtil.getUtil(App.getApp()).playFind();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoundUtil.getUtil(App.getApp()).stopFind();
                    }
                }, 10 * 1000);
            } else if (data[0] == 0x00) {
                SoundUtil.getUtil(App.getApp()).stopFind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //******************推送信息

    private final static int MSG_PUSH = 1;
    /**
     * Handler message that dispatches the next startup task, or marks the list done when none are
     * left.
     */
    private final static int MSG_WHAT_FIRST_TASK = 2;

    /**
     * Index of the chunk being written; it starts at 0 and the MSG_PUSH handler increments it
     * before each later write.
     */
    private int pushIndex = 0;

    /**
     * Number of chunks in the current push; pushMsg stops once pushIndex reaches it.
     */
    private int pushMsgLen = 0;

    private ArrayList<byte[]> pushMsgList = new ArrayList<>();

    /**
     * Set true when a chunk is written and false when the push ends, fails or the connection
     * drops; pushMessage refuses new data while it is true.
     */
    private boolean isPushing = false;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first loads
     * this class, and delayed tasks and callbacks run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PUSH: {
                    // The index is incremented before sending: chunk 0 is written by the delayed
                    // start in pushMessage, and each confirmation moves on to the next chunk.
                    pushIndex++;
                    pushMsg();
                }
                break;
                case MSG_WHAT_FIRST_TASK: {
                    if (absManger != null) {
                        // The task at the current index is dispatched and the index advances right
                        // away, so the next completion message picks up the following task.
                        if (bleUnitTaskIndex < bleUnitTaskList.size()) {
                            BleUnitTask task = bleUnitTaskList.get(bleUnitTaskIndex);
                            UUID u_service = task.getU_service();
                            UUID u_chara = task.getU_chara();
                            // 1: 读, 2: 写, 3: 无响应写, 4: 开启通知
                            if (task.getOptionType() == 1) {
                                absManger.readData(u_service, u_chara);
                            } else if (task.getOptionType() == 2) {
                                absManger.writeData(u_service, u_chara, task.getData());
                            } else if (task.getOptionType() == 3) {
                                absManger.writeDataWithOutResponse(u_service, u_chara, task.getData());
                            } else if (task.getOptionType() == 4) {
                                absManger.enableNotity(u_service, u_chara);
                            }
                            bleUnitTaskIndex++;
                        } else {
                            // Reached on the message after the last task was dispatched; from here
                            // on the gated public methods work.
                            isFirstConnTaskEnd = true;
                            Loger.e("debug-->同步指令完成了");
                        }
                    }
                }
                break;
            }
        }
    };


    private void pushMsg() {
        // When the index passes the last chunk, or the watch has dropped, the push ends and step
        // reads are allowed again.
        if (pushIndex < pushMsgLen && absManger != null) {
            isPushing = true;
            absManger.writeData(UUID_SERVICE, UUID_msg_push, pushMsgList.get(pushIndex));
        } else {
            isPushing = false;
            IndexController.canReadStep = true;
            // Drops any MSG_PUSH still queued, so a late confirmation cannot restart an ended
            // push.
            handler.removeMessages(MSG_PUSH);
        }
    }

    /**
     * Clears only the chunk queue and counters; isPushing is left as the caller set it.
     */
    private void resetPushCfg() {
        pushIndex = 0;
        pushMsgLen = 0;
        pushMsgList.clear();
    }


    public void pushMessage(ArrayList<byte[]> data) {
        if (absManger != null && isConn) {
            // Step reads are paused even when a push is already running and the new data is
            // refused.
            IndexController.canReadStep = false;
            if (!isPushing) {
                resetPushCfg();
                Loger.e("debug开始消息推送====>");
                // With an empty list, pushMsgLen is 0, so pushMsg ends the push at once and step
                // reads resume.
                pushMsgLen = data.size();
                pushMsgList.addAll(data);
                // The first chunk goes out 1500 ms after the call; the rest follow confirmations
                // rather than timers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushMsg();
                    }
                }, 1500);

            } else {
                Loger.e("debug 正在消息推送====>");
            }
        }
    }


    /**
     * Builds a 20-byte call alert only when call reminders are enabled: byte 0 is 1 while ringing
     * and 0 for the other listed states, byte 1 is the missed-call count cast to a byte, and the
     * phone number's UTF-8 bytes follow. An unlisted call_type leaves bytes 0 and 1 as zero.
     */
    public void hintCall(final int call_type, String phone) {
        if (SharePreferenceRemindData.readShareMember(App.getApp()).enableCall) {
            final int maxNumberLen = 18;
            final byte[] result = new byte[20];
            try {
                byte[] number = phone.getBytes("utf-8");
                switch (call_type) {
                    case MyPhoneStateListener.type_calling_:
                        result[0] = 0x01;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_not_resp_:
                        result[0] = 0x00;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_close_:
                        result[0] = 0x00;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_resp_:
                        result[0] = 0x00;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                }
                // At most 18 number bytes are copied into indexes 2 to 19: an 11-digit number
                // fills 2 to 12 and leaves 13 to 19 zero, while longer numbers are cut off.
                System.arraycopy(number, 0, result, 2, number.length <= maxNumberLen ? number.length : maxNumberLen);
                if (isConn) {
                    // Step reads pause only when the alert is sent: off-line nothing would turn them on again.
                    IndexController.canReadStep = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the link dropped during the 1200 ms delay, the write is skipped,
                            // but step reads are still turned back on.
                            if (absManger != null)
                                absManger.writeData(UUID_SERVICE, UUID_call_phone, result);
                            IndexController.canReadStep = true;
                        }
                    }, 1200);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stamps the record with the current local time minus one day, so a record read at 09:00 is
     * saved for 09:00 the day before.
     */
    private void sync(final HealthData healthData) {
        Loger.e("debug-ble-昨天的历史数据:" + healthData.toString());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        // The record is saved locally before the upload, and saved again with the same time when
        // the upload succeeds.
        DataHelper.getHelper().addDataOrUpdate(healthData, calendar.getTimeInMillis());
        healthData.dateTime = calendar.getTimeInMillis();
        // The upload runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Loger.e("debug-ble-同步昨天的历史数据" + healthData.dateTime);
                NetUtil.uploadSportData(healthData, healthData.dateTime, new NetCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        DataHelper.getHelper().addDataOrUpdate(healthData, calendar.getTimeInMillis());
                    }
                });
            }
        }.start();
    }

    //发送指令
    private void sendMsgWithFirstTask(int waht) {
        // Once the startup list has finished, later read and write completions, such as a
        // setUserTraget write to UUID_user, queue nothing; the 30 ms delay spaces the dispatched
        // commands.
        if (!isFirstConnTaskEnd) //避免指令重复发送
            handler.sendEmptyMessageDelayed(waht, 30);
    }

    public void controllCar(byte[] data) {
        // Checks only that a connection manager exists, not isConn or whether the startup list has
        // finished.
        if (absManger != null) {
            absManger.writeData(UUID_SERVICE, UUID_car_key, data);
        }
    }


}
