/*
 * Drives one BLE device as a process-wide singleton. It scans for advertisers and connects through
 * an AbsManger subclass whose overridden callbacks send every read, write, notification and error
 * back into this class. On top of that it offers settings, measurement, message-push and
 * call-alert commands. After the characteristics load, a background thread runs a fixed startup
 * sequence, blocking in waitForNotify after each step until a read or write answer calls
 * notifyWait. Message pushes go out one chunk per write acknowledgement through the Handler, and
 * the push state also switches IndexController.canReadStep.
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
import java.util.HashMap;
import java.util.HashSet;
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
import obronix.common.ylesmart.receiver.MyPhoneStateListener;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceRemindData;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSportTarget;
import obronix.common.ylesmart.user.setting.ota.Firmware;

/**
 * The UUID constants used unqualified throughout are inherited from the implemented BLEConfig.
 */
public class BleManagerbak implements BLEConfig {


    /**
     * 更新扫描结果
     */
    public interface ScanListener {
        public void onScan(BleDevice device);
    }

    /**
     * 功能性回调
     */
    public interface FunctionCallback {
        public void onFunction(FuntionType funtionType);
    }


    /**
     * Created eagerly when the class initialises; with the constructor private, getBleManager is
     * the only way to get an instance, so all callers share the scan, connection and push state
     * below.
     */
    private static BleManagerbak bleManager = new BleManagerbak();
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Guards startScan and stopScan so the same callback is not started twice or stopped while
     * idle.
     */
    private boolean isScan = false;
    /**
     * Monitor shared only by waitForNotify and notifyWait, which use it with the answered flag to
     * hand one read or write answer from the GATT callbacks to the startup thread.
     */
    private Object lock = new Object();
    private boolean answered = false;//等待的应答是否已到
    private ScanListener scanListener;
    /**
     * Every advertisement is parsed into a BleDevice. Only those whose advertising data has an
     * "FF" entry reach scanListener; the rest are only logged. Nothing is de-duplicated here, so a
     * listener may see the same device many times.
     */
    final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            BleDevice bleDevice = BleDevice.parserFromScanData(device, scanRecord, rssi);
            if (bleDevice.getAdvData() != null) {
                HashMap<String, String> advData = bleDevice.getAdvData();
                if (advData.containsKey("FF")) {
                    // The hex string is turned into bytes and back only for the log line.
                    byte[] data = BleUtil.hexStr2Byte(advData.get("FF"));
                    Loger.i("debug_ble_scan_" + BleUtil.byte2HexStr(data));
                    if (scanListener != null)
                        scanListener.onScan(bleDevice);
                }
            } else {
                Loger.i("debug_ble_scan_" + bleDevice.toString());
            }


        }
    };

    /**
     * Set by readFunction and called from handReadData on every function-type read, including the
     * one that opens the startup sequence.
     */
    private FunctionCallback functionCallback = null;


    /**
     * 蓝牙是否能用
     *
     * @return 能用返回true，否则false
     */
    public boolean isBLeEnabled() {
        return adapter.isEnabled();
    }

    public static BleManagerbak getBleManager() {
        return bleManager;
    }

    private BleManagerbak() {

    }

    /**
     * 蓝牙是否打开
     *
     * @return 打开返回true，否则false
     */
    public boolean isBleOpen() {
        return adapter.isEnabled();
    }



    /**
     * 开始扫描
     *
     * @param scanListener 扫描监听
     */
    public void startScan(ScanListener scanListener) {
        Loger.e("debug_scan 开始扫描设备");
        // A call made while already scanning is ignored entirely, so the earlier listener stays in
        // place.
        if (!isScan) {
            this.scanListener = scanListener;
            adapter.startLeScan(scanCallback);
            isScan = true;
        }
    }

    /**
     * 结束扫描
     */
    public void stopScan() {
        Loger.e("debug_scan 停止扫描设备");
        if (isScan) {
            adapter.stopLeScan(scanCallback);
            isScan = false;
        }
    }

    /**
     * 读取功能
     *
     * @param functionCallback 功能回调
     */
    public void readFunction(FunctionCallback functionCallback) {
        // The callback is stored even without a connection; in that case it fires on the next
        // function-type read, such as the first step of readSomeCfg.
        this.functionCallback = functionCallback;
        if (absManger != null)
            absManger.readData(UUID_firmware_service, UUID_function_type);
    }

    /**
     * 获得同步时间 byte
     *
     * @return byte
     */
    public static byte[] createTime() {
        long time = System.currentTimeMillis();
        // Formats the current local time and splits it on '-' into six fields. The year goes out
        // as two bytes, low byte first, then month (1 to 12), day, hour, minute and second as one
        // byte each: seven bytes in all. An hour of 13, for example, is sent as 0x0D.
        String[] timeArr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(time).split("-");
        return new byte[]{
                (byte) (Integer.valueOf(timeArr[0]) & 0xff),
                (byte) ((Integer.valueOf(timeArr[0]) & 0xff00) >> 8),
                (byte) (Integer.valueOf(timeArr[1]) & 0xff),
                (byte) (Integer.valueOf(timeArr[2]) & 0xff),
                (byte) (Integer.valueOf(timeArr[3]) & 0xff),
                (byte) (Integer.valueOf(timeArr[4]) & 0xff),
                (byte) (Integer.valueOf(timeArr[5]) & 0xff)
        };
    }


    /**
     * Each registered callback gets every connection state change from connResult.
     */
    private HashSet<ConnCallback> connCallbacks = new HashSet<>();

    /**
     * 注册连接回调
     *
     * @param connCallback 连接回调
     */
    public void registerConnCallback(ConnCallback connCallback) {
        if (!connCallbacks.contains(connCallbacks))
            connCallbacks.add(connCallback);
    }

    /**
     * 注销连接回调
     *
     * @param connCallback 连接回调
     */
    public void unRegisterConnCallback(ConnCallback connCallback) {
        if (connCallbacks.contains(connCallback))
            connCallbacks.remove(connCallback);
    }

    /**
     * Replaced on each connDevice and set to null as soon as any state other than CONNECTED is
     * reported.
     */
    private AbsManger absManger = null;//实际操作类
    private boolean isConn = false;//是否连接上设备
    private boolean isBusy = false;//是否繁忙

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * initialises this class. A MSG_PUSH arrives after each acknowledged push write; it moves
     * pushIndex on before pushMsg sends the next chunk.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PUSH:
                    pushIndex++;
                    pushMsg();
                    break;
            }
        }
    };


    private final static int MSG_PUSH = 1;//消息推送


    /**
     * 连接设备并注册回调
     *
     * @param mac
     * @param context
     */
    public void connDevice(final String mac, final Context context) {

        // Each call builds a fresh AbsManger for the given MAC and context, stores it in the field
        // and starts connecting.
        absManger = new AbsManger(mac, context) {
            @Override
            protected void connResult(BleConnState connResult) {
                // Only CONNECTED counts as connected. Every other state clears the manager and the
                // push state, and only CONNERROR also schedules a reconnect check.
                isConn = (connResult == BleConnState.CONNECTED);
                isBusy = isConn;
                if (connResult != BleConnState.CONNECTED) {
                    absManger = null;
                    // A push cut off by the drop ends with it, so later pushes and step reads go on.
                    isPushing = false;
                    IndexController.canReadStep = true;//恢复读取步数
                    if (connResult == BleConnState.CONNERROR) {//设备异常断开
                        Loger.e("debug_ble_ 连接异常 ");
                        isConn = false;
                        // The check runs 2 s after the drop, so by then the adapter state shows
                        // whether the user switched Bluetooth off.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isBLeEnabled()) {//如果蓝牙没关在判定为因为蓝牙信号原因异常断开，此时启动service检测
                                    Loger.e("debug_ble" + " 蓝牙此时还打开着，判定为异常断开，开启BleService扫描");
                                    // Reopens the one-shot gate in BleScanService.onScan, which
                                    // that service closed at its last connect, so the next
                                    // matching advertisement reconnects.
                                    BleScanService.connFlag = true;
                                    context.startService(new Intent(context, BleScanService.class));
                                } else {
                                    Loger.e("debug_ble" + " 关闭了蓝牙 不处理异常，也就不开启扫描");
                                }
                            }
                        }, 2000);
                    }
                }

                // Listeners run for every state, after the fields above are updated, so isConn()
                // already matches the reported state inside them.
                for (ConnCallback connCallback : connCallbacks) {
                    connCallback.onConnState(connResult);
                }

            }

            @Override
            protected void onLoadCharas(BluetoothGatt gatt) {
                Loger.e("debug-ble " + "加载回调");
                // The startup sequence starts only once the characteristics are loaded, so its
                // reads and writes have targets.
                readSomeCfg();
            }

            @Override
            protected void onDataRead(boolean isCharacteristic, byte[] data, UUID... uuid) {
                super.onDataRead(isCharacteristic, data, uuid);
                // Descriptor reads are ignored. Each characteristic read both delivers its data
                // and releases one waitForNotify, which is what moves readSomeCfg to its next
                // step.
                if (isCharacteristic) {
                    handReadData(data, uuid);
                    notifyWait();
                }
            }

            @Override
            protected void onDataChange(UUID uuid, byte[] data) {
                super.onDataChange(uuid, data);
                handReceiveData(uuid, data);
            }

            @Override
            protected void onDataWrite(boolean isCharacteristic, byte[] data, UUID... uuids) {
                super.onDataWrite(isCharacteristic, data, uuids);
                // Push acknowledgements go to the Handler to send the next chunk and do not call
                // notifyWait, so push traffic cannot release a wait in the startup sequence.
                if (isCharacteristic) {
                    UUID uuid = uuids[0];
                    if (uuid.equals(UUID_msg_push))//消息推送回调
                        handler.sendEmptyMessage(MSG_PUSH);
                    else
                        notifyWait();
                }
            }

            @Override
            protected void onException(ErrCode errCode, String msg, UUID... uuids) {
                super.onException(errCode, msg);
                // Only a failed write to the push characteristic is handled here: the remaining
                // chunks are dropped and step reading resumes, so a later pushMessage starts again
                // from index 0.
                if (errCode == ErrCode.ERR_WRITE_CHARA) {

                    UUID uuid = uuids[0];
                    if (uuid.equals(UUID_msg_push)) {
                        isPushing = false;
                        IndexController.canReadStep = true;//恢复读取步数

                        resetPushCfg();
                    }
                }
            }
        };
        absManger.connect();
    }

    /**
     * 是否在连接中
     *
     * @return 连接返回true,否则返回false
     */
    public boolean isConn() {
        return isConn;
    }

    /**
     * 断开连接设备
     */
    public void disConn() {
        // Does nothing when no manager exists.
        if (absManger != null)
            absManger.disConnect();
    }

    public AbsManger getAbsManager() {
        return null;
    }


    /**
     * 在连接上读取一些基本信息
     */
    private void readSomeCfg() {
        // An answer left from before this sequence must not release its first wait.
        answered = false;
        // Runs on its own thread because each waitForNotify blocks until a GATT callback answers.
        // A step starts only after the previous step's answer has arrived, and a step whose answer
        // never comes holds the thread there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取功能类型
                absManger.readData(UUID_firmware_service, UUID_function_type);
                waitForNotify();
                // 读取电量
                absManger.readData(UUID_BATTERY_SERVICE, UUID_battery);
                waitForNotify();
                //读取历史数据
                absManger.readData(UUID_SERVICE, UUID_history_data);
                waitForNotify();
                // 读取版本号
                absManger.readData(UUID_firmware_service, UUID_firmware_version);
                waitForNotify();
                // 同步时间
                absManger.writeData(UUID_SERVICE, UUID_sync_time, createTime());
                waitForNotify();
                // 写入提醒状态
                absManger.writeData(UUID_SERVICE, UUID_remind_enable, SharePreferenceRemindData.readShareMember(App.getApp()).loadData());
                waitForNotify();
                // 写入用户目标
                absManger.writeData(UUID_SERVICE, UUID_user, SharePreferenceSportTarget.readShareMember(App.getApp()).loadData());
                waitForNotify();
                // 打开寻找手机通道
                absManger.enableNotity(UUID_SERVICE, UUID_find_phone);

            }
        }).start();


    }

    //--------------------以下代码为操作蓝牙设备通用方法---------

    /**
     * 寻找手表
     */
    public void findWatch() {

        // Unlike the other commands, this one writes without response.
        if (isConn)
            absManger.writeDataWithOutResponse(UUID_ALERT_SERVICE, UUID_alert_level, new byte[]{1});
    }

    /**
     * 读取闹钟
     */
    public void readClock() {

        // The commands below send only while isConn is true. Their read results come back through
        // handReadData. Their write acknowledgements only set the answered flag through
        // notifyWait, which readSomeCfg clears before it starts.
        if (isConn)
            absManger.readData(UUID_SERVICE, UUID_clock_alarm);
    }

    /**
     * 设置多组闹钟
     *
     * @param clockAlarm 闹钟
     */
    public void setClock(ClockAlarm... clockAlarm) {

        // All the alarms given are encoded together by ClockAlarm.loadMutliClock and sent in a
        // single write.
        if (isConn)
            absManger.writeData(UUID_SERVICE, UUID_clock_alarm, ClockAlarm.loadMutliClock(clockAlarm));
    }

    /**
     * 读取未提醒数据
     */
    public void readNotRemindData() {

        if (isConn)
            absManger.readData(UUID_SERVICE, UUID_low_power);
    }


    /**
     * 设置未达标提醒
     *
     * @param lowPower
     */
    public void setLowPower(LowPower lowPower) {

        if (isConn)
            absManger.writeData(UUID_SERVICE, UUID_low_power, lowPower.loadData());
    }

    /**
     * 读取用户目标
     */
    public void readUserTarget() {
        if (isConn)
            absManger.readData(UUID_SERVICE, UUID_user);
    }

    /**
     * 设置个人目标
     *
     * @param sportTarget SportTarget
     */
    public void setUserTraget(SportTarget sportTarget) {

        if (isConn)
            absManger.writeData(UUID_SERVICE, UUID_user, sportTarget.loadData());
    }

    /**
     * 读取开启提醒状态
     */
    public void readEnableState() {

        if (isConn)
            absManger.readData(UUID_SERVICE, UUID_remind_enable);
    }

    /**
     * 设置提醒
     *
     * @param remindData 是否打开提醒
     */
    public void setRemind(RemindData remindData) {


        if (isConn)
            absManger.writeData(UUID_SERVICE, UUID_remind_enable, remindData.loadData());
    }

    // -----------------读取运动数据为设备通用类--------

    /**
     * 读取运动数据数据
     */
    public void readSportData() {

        // The reply is parsed into HealthData and given to every registered SportDataSyncCallback
        // as today's data.
        if (isConn)
            absManger.readData(UUID_SERVICE, UUID_rsc_measure);
    }


    /**
     * 恢复出厂设置
     */
    public void resetSys() {
        // Sends the single byte 0x01 to the reset characteristic; the result is not checked here.
        if (isConn)
            absManger.writeData(UUID_SERVICE, UUID_reset_sys, new byte[]{0x01});//重置设备
    }

    /**
     * Shared by the four enableMeasure methods and read by handReceiveData for each measurement
     * notification.
     */
    private DataNotifyCallback dataNotifyCallback = null;

    /**
     * 测量心率
     *
     * @param flag               是否测量
     * @param dataNotifyCallback 数据回调
     */
    public void enableMeasureHr(boolean flag, DataNotifyCallback dataNotifyCallback) {
        // All four measure methods share one callback field: the latest enable replaces it, and
        // disabling any of them clears it. Each method sends nothing without a connection, since
        // absManger is null before connDevice and after a disconnect.
        this.dataNotifyCallback = flag ? dataNotifyCallback : null;
        if (absManger != null) {
            // Heart rate uses the same characteristic that readSportData reads; its notifications
            // go to dataNotifyCallback, while its read replies go to the sync callbacks.
            if (flag)
                absManger.enableNotity(UUID_SERVICE, UUID_rsc_measure);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_rsc_measure);
        }
    }

    /**
     * 测量血压
     *
     * @param flag               是否测量
     * @param dataNotifyCallback 数据回调
     */
    public void enableMeasureBlood(boolean flag, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + flag + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = flag ? dataNotifyCallback : null;
        if (absManger != null) {
            if (flag)
                absManger.enableNotity(UUID_SERVICE, UUID_blood_measure);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_blood_measure);
        }
    }

    /**
     * 测量Hrv
     *
     * @param flag               是否测量
     * @param dataNotifyCallback 数据回调
     */
    public void enableMeasureHrv(boolean flag, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + flag + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = flag ? dataNotifyCallback : null;
        if (absManger != null) {
            if (flag)
                absManger.enableNotity(UUID_SERVICE, UUID_HRV);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_HRV);
        }
    }

    /**
     * 测量房颤
     *
     * @param flag               是否测量
     * @param dataNotifyCallback 数据回调
     */
    public void enableMeasureAF(boolean flag, DataNotifyCallback dataNotifyCallback) {
        Loger.e("debug_measure" + flag + "==+" + dataNotifyCallback);
        this.dataNotifyCallback = flag ? dataNotifyCallback : null;
        if (absManger != null) {
            if (flag)
                absManger.enableNotity(UUID_SERVICE, UUID_AF);
            else
                absManger.disAbleNotityOrIndication(UUID_SERVICE, UUID_AF);
        }
    }

    //--------------------------------------数据回调--------------------------------------------
    private HashSet<SportDataSyncCallback> dataSyncCallbacks = new HashSet<>();

    /**
     * 注册同步数据回调
     *
     * @param callback 回调
     */
    public void registerSportDataSyncCallback(SportDataSyncCallback callback) {
        // Registered callbacks get both today's data and history data from handReadData.
        if (!dataSyncCallbacks.contains(callback))
            dataSyncCallbacks.add(callback);

    }

    /**
     * 注销同步数据回调
     *
     * @param callback 回调
     */
    public void unRegisterSportDataSyncCallback(SportDataSyncCallback callback) {
        if (dataSyncCallbacks.contains(callback))
            dataSyncCallbacks.remove(callback);
    }

    private DataReadCallback dataReadCallback = null;

    /**
     * 接受设置读取的回调
     *
     * @param callback 回调
     */
    public void registerDataReadCallback(DataReadCallback callback) {
        // Only one read callback is kept: a later registration replaces the earlier one, and all
        // four settings reads deliver their raw bytes to it.
        dataReadCallback = callback;
    }

    /**
     * 处理读到的数据
     *
     * @param dta
     */
    private void handReadData(byte[] dta, UUID... uuids) {
        Loger.e("debug_ble_data:" + BleUtil.byte2HexStr(dta));
        // Only the first UUID picks the route. A UUID not listed below is logged and otherwise
        // ignored.
        UUID uuid = uuids[0];
        if (uuid.equals(UUID_clock_alarm)) {
            if (dataReadCallback != null)
                dataReadCallback.onDataRead(dta);
        } else if (uuid.equals(UUID_remind_enable)) {
            if (dataReadCallback != null)
                dataReadCallback.onDataRead(dta);
        } else if (uuid.equals(UUID_user)) {
            if (dataReadCallback != null)
                dataReadCallback.onDataRead(dta);
        } else if (uuid.equals(UUID_low_power)) {
            if (dataReadCallback != null)
                dataReadCallback.onDataRead(dta);
        } else if (uuid.equals(UUID_rsc_measure)) {
            // Each callback gets its own freshly parsed HealthData. An index overrun in parsing or
            // in the callback is caught for that callback alone, so the others are still called.
            for (SportDataSyncCallback dataSyncCallback : dataSyncCallbacks) {
                try {
                    dataSyncCallback.onTodayData(HealthData.parderFromDevice(dta), dta);
                } catch(ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        } else if (uuid.equals(UUID_history_data)) {
            // History parsing has no such catch, so an overrun here leaves the read callback.
            for (SportDataSyncCallback dataSyncCallback : dataSyncCallbacks)
                dataSyncCallback.onBeforeData(HealthData.parderFromDevice(dta));

        } else if (uuid.equals(UUID_firmware_version)) {//version
            App.devceLocalFirmware = Firmware.parserFromDevice(dta);
        } else if (uuid.equals(UUID_function_type)) {
            FuntionType funtionType = FuntionType.parserFromDevice(dta);
            // App.funtionType is set before the callback runs, so the callback can also read it
            // from App.
            App.funtionType = funtionType;
            if (functionCallback != null)
                functionCallback.onFunction(funtionType);
            Loger.e("debug_function:" + App.funtionType.debugInfo());
        } else if (uuid.equals(UUID_battery)) {
            // Masked so the first byte is read as unsigned, giving 0 to 255; an empty array throws
            // here.
            App.battery = (dta[0] & 0xff);

        }

    }

    /**
     * 处理接受到的数据
     *
     * @param uuid
     * @param data
     */
    private void handReceiveData(UUID uuid, byte[] data) {

        // A notification from the heart-rate characteristic is delivered here and then falls into
        // the chain below, where it matches nothing more.
        if (uuid.equals(UUID_rsc_measure) && dataNotifyCallback != null) {//测量心率
            dataNotifyCallback.onDataNotify(data);
        }
        // Blood, HRV and AF notifications share one callback, so only the measurement enabled last
        // receives them.
        if (uuid.equals(UUID_blood_measure) || uuid.equals(UUID_HRV) || uuid.equals(UUID_AF)) {//测量血压、Hrv、房颤
            if (dataNotifyCallback != null) {
                dataNotifyCallback.onDataNotify(data);
            }
        } else if (uuid.equals(UUID_find_phone))//寻找手机
            handFindPhone(data);
        else if (uuid.equals(UUID_battery))//电量
            App.battery = (data[0] & 0xff);
    }


    /**
     * 寻找手机
     *
     * @param data 数据内容
     */
    private void handFindPhone(byte[] data) {


        try {

            // A first byte of 1 starts the find sound and schedules its stop 10 s later; 0 stops
            // it at once; any other value is ignored. An empty array throws inside the try and is
            // only logged.
            if (data[0] == 0x01) {
                SoundUtil.getUtil(App.getApp()).playFind();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoundUtil.getUtil(App.getApp()).stopFind();
                    }
                }, 10 * 1000);

            } else if (data[0] == 0) {//为通知设备未找到的手机了，或者手机取消了提醒
                SoundUtil.getUtil(App.getApp()).stopFind();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 消息推送
     */
    private int pushIndex = 0;
    /**
     * pushMsgLen is fixed when a push starts, and pushIndex counts acknowledged chunks. With three
     * chunks, writes go out for index 0, 1 and 2; the third acknowledgement raises pushIndex to 3,
     * and pushMsg then ends the push.
     */
    private int pushMsgLen = 0;
    private ArrayList<byte[]> pushMsgList = new ArrayList<>();
    private boolean isPushing = false;//是否正在推送消息

    /**
     * Sends the chunk at pushIndex, or, once every chunk has been sent or the device has dropped,
     * clears the pushing state and lets step reading resume.
     */
    private void pushMsg() {
        // A null manager also ends the push, so a push cut off by a drop stops at its next step.
        if (pushIndex < pushMsgLen && absManger != null) {
            isPushing = true;
            IndexController.canReadStep = false;//停止读取步数
            absManger.writeData(UUID_SERVICE, UUID_msg_push, pushMsgList.get(pushIndex));

        } else {
            isPushing = false;
            IndexController.canReadStep = true;//恢复读取步数
            // Drops any MSG_PUSH still queued once the push is over.
            handler.removeMessages(MSG_PUSH);

        }
    }

    /**
     * Leaves isPushing alone; callers set it themselves.
     */
    private void resetPushCfg() {
        pushIndex = 0;
        pushMsgLen = 0;
        pushMsgList.clear();
    }

    /**
     * 推送消息
     *
     * @param data
     */
    public void pushMessage(ArrayList<byte[]> data) {

        // Ignored without a live connection. A call while a push is running still pauses step
        // reading but drops the new data. Otherwise the first chunk goes out 1 s after the chunks
        // are stored.
        if (absManger != null && isConn) {
            IndexController.canReadStep = false;//停止读取步数
            if (!isPushing) {
                resetPushCfg();
                Loger.e("debug开始消息推送====>");
                pushMsgLen = data.size();
                // The arrays are stored by reference, so the caller must not change them until the
                // push ends.
                pushMsgList.addAll(data);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushMsg();
                    }
                }, 1000);
            } else {
                Loger.e("debug 正在消息推送====>");
            }
        }

    }

    public void hintCall(int call_type, String phone) {

        // Does nothing unless call reminders are enabled in the stored remind settings. It builds
        // a 20-byte packet: byte 0 is 1 only for type_calling_, byte 1 is the missed-call count,
        // and bytes 2 to 19 hold the number's UTF-8 bytes, cut at 18. An 11-digit number fills
        // bytes 2 to 12 and leaves 13 to 19 zero; an unlisted call_type leaves bytes 0 and 1 zero.
        if (SharePreferenceRemindData.readShareMember(App.getApp()).enableCall) {
            byte result[] = new byte[20];

            try {

                byte[] number = phone.getBytes("utf-8");

                switch (call_type) {
                    case MyPhoneStateListener.type_calling_:

                        result[0] = 1;
                        // The cast keeps only the low 8 bits, so 300 missed calls would be sent as
                        // 44.
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_not_resp_:


                        result[0] = 0;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_close_:
                        result[0] = 0;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                    case MyPhoneStateListener.type_resp_:
                        result[0] = 0;
                        result[1] = (byte) App.getApp().getMissCallNumber();
                        break;
                }

                System.arraycopy(number, 0, result, 2, number.length > 18 ? 18 : number.length);
                // The packet is built even while disconnected; only the write depends on isConn.
                if (isConn)
                    absManger.writeData(UUID_SERVICE, UUID_call_phone, result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 等待通知
     */
    private void waitForNotify() {
        // Shared monitor with notifyWait. The flag keeps an answer that came before the wait
        // began. An interrupt is only logged, and the caller then goes on to its next step.
        synchronized (lock) {
            try {
                while (!answered)
                    lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Uses up the answer so the next wait needs a fresh one. This line is also reached
            // after an interrupt, when no answer came.
            answered = false;
        }
    }

    /**
     * 通知等待
     */
    private void notifyWait() {
        synchronized (lock) {
            // Wakes a single waiter; with no thread waiting at that moment, the flag keeps the
            // answer for the next wait.
            answered = true;
            lock.notify();
        }
    }

    /**
     * 自定义数据
     *
     * @param data
     */
    public void controllCar(byte[] data) {
        // Sends the caller's bytes unchanged to the car-key characteristic whenever a manager
        // exists, without checking isConn.
        if (absManger != null) {
            absManger.writeData(UUID_SERVICE, UUID_car_key, data);
        }
    }


}
