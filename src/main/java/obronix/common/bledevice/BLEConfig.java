/*
 * Holds the Bluetooth Low Energy service and characteristic UUIDs used to talk to the device, as
 * constants any class can reference or implement. Each value is a 16-bit short ID placed in the
 * Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb.
 */
package obronix.common.bledevice;

import java.util.UUID;

/**
 * Interface fields are implicitly public static final, so each string is parsed once when the
 * interface is initialized.
 */
public interface  BLEConfig {
    //电池
    UUID UUID_BATTERY_SERVICE= UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180F is the standard Battery Service, and 0x2A19 is its Battery Level characteristic, one
     * byte holding a percentage from 0 to 100.
     */
    UUID UUID_battery=UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    //防丢器
    UUID UUID_ALERT_SERVICE=UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    /**
     * 0x1802 is the standard Immediate Alert service, and 0x2A06 is its Alert Level
     * characteristic, where 0, 1 and 2 mean no, mild and high alert.
     */
    UUID UUID_alert_level=UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    //厂商自定义
    UUID UUID_SERVICE= UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    //用户信息同步
    UUID UUID_user= UUID.fromString("00001523-0000-1000-8000-00805f9b34fb");
    //同步os时间
    UUID UUID_sync_time= UUID.fromString("00001524-0000-1000-8000-00805f9b34fb");
    //获取实时测量数据，比如：实时心率，实时步数等
    UUID UUID_rsc_measure= UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
    //历史数据
    UUID UUID_history_data= UUID.fromString("00001525-0000-1000-8000-00805f9b34fb");
    //来电
    UUID UUID_call_phone= UUID.fromString("00001526-0000-1000-8000-00805f9b34fb");
    //创建闹钟、提醒服务
    UUID UUID_clock_alarm= UUID.fromString("00001527-0000-1000-8000-00805f9b34fb");
    //推送信息给手环显示
    UUID UUID_msg_push= UUID.fromString("00001528-0000-1000-8000-00805f9b34fb");
    //查找手机
    UUID UUID_find_phone= UUID.fromString("00001529-0000-1000-8000-00805f9b34fb");
    //是否允许提醒服务启动
    UUID UUID_remind_enable= UUID.fromString("00001530-0000-1000-8000-00805f9b34fb");
    //血液相关测量
    UUID UUID_blood_measure= UUID.fromString("00001531-0000-1000-8000-00805f9b34fb");
    //低功耗设置
    UUID UUID_low_power= UUID.fromString("00001532-0000-1000-8000-00805f9b34fb");
    //系统重置
    UUID UUID_reset_sys= UUID.fromString("00001534-0000-1000-8000-00805f9b34fb");
    //AF
    UUID UUID_AF= UUID.fromString("00001535-0000-1000-8000-00805f9b34fb");
    //HRV
    UUID UUID_HRV= UUID.fromString("00001536-0000-1000-8000-00805f9b34fb");

    //固件
    UUID UUID_firmware_service = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180A is the standard Device Information service.
     */
    UUID UUID_firmware_version = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    //设备信息
    UUID UUID_function_type=	UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    //car key
    UUID UUID_car_key= UUID.fromString("00001539-0000-1000-8000-00805f9b34fb");
}
