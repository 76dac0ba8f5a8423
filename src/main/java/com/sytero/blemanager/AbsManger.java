/*
 * Wraps one GATT connection to a single device address. connect opens it, and the shared callback
 * stores the client, reports the state through connResult and starts service discovery 300 ms
 * later; a successful discovery hands the client to onLoadCharas. The read, write and notify
 * methods look up a service and characteristic on the stored client and issue requests whose
 * results come back through the callback into overridable hooks. Each failure or disconnect renews
 * the Timer and closes the client. Static helpers list the devices the system reports connected
 * over GATT.
 */
package com.sytero.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.sytero.utils.Loger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙处理构建类
 */
public abstract class AbsManger {



    private Context context;
    private String mac;
    /**
     * Set only in the connected callback, so it stays null until the first successful connection;
     * every read, write and disConnect call dereferences it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Taken from the default adapter at construction; connect uses it only to turn the stored
     * address into a device.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private final static String log_tag="debug_ble_";

    /**
     * Runs the delayed service discovery on the Timer's own background thread rather than on the
     * callback thread.
     */
    private Timer timer=null;
    /**
     * Becomes true on the first successful connection and is not cleared in this class; it chooses
     * between the two close paths on failure.
     */
    private boolean hasConn=false;
    /**
     * Raised by disConnect so that the next state change that is not a successful connection
     * reports HANDDISCONN instead of CONNERROR; it stays true afterwards.
     */
    private boolean isHandDisConn=false;

    /**
     *
     * @param mac 连接的设备mac地址
     * @param context 上下文
     */
    public AbsManger(String mac, Context context){
        this.mac=mac;
        this.context=context;
        // Each manager creates its Timer up front, and the Timer's thread lives until the Timer is
        // cancelled.
        timer=new Timer();
    }

    /**
     * 连接设备操作
     */
    public void connect(){
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
            // autoConnect is false, so this is a direct connection attempt. The returned client is
            // not kept; the field is filled only when the callback reports a successful
            // connection.
            bluetoothDevice.connectGatt(context, false, gattCallback);
    }


    /**
     * 主动断开连接
     */
    public void disConnect(){
        // The flag is raised before disconnect so that the state callback this triggers is
        // reported as a manual disconnect.
        isHandDisConn=true;
        bluetoothGatt.disconnect();
    }


    /**
     * 特征写数据操作 函数
     * @param serviceUUID 服务UUID
     * @param charaUUID 特征UUID
     * @param data 数据
     */
    public void writeData(UUID serviceUUID,UUID charaUUID,byte[] data){
        try {
            // A missing service or characteristic makes getService or getCharacteristic return
            // null, and the resulting exception is caught and printed. The logged boolean only
            // says whether the request was started; the outcome arrives later in
            // onCharacteristicWrite.
            BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(serviceUUID).getCharacteristic(charaUUID);
            characteristic.setValue(data);
            boolean writeTmp = bluetoothGatt.writeCharacteristic(characteristic);
            Log.e("debug_ble_write:", serviceUUID.toString()+ "-->"+charaUUID.toString()+ "-->" + writeTmp + "{ " + BleUtil.byte2HexStr(data )+ " }");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 特征写无响应数据操作 函数
     * @param serviceUUID 服务UUID
     * @param charaUUID 特征UUID
     * @param data 数据
     */
    public void writeDataWithOutResponse(UUID serviceUUID,UUID charaUUID,byte[] data){
        try {
            BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(serviceUUID).getCharacteristic(charaUUID);
            characteristic.setValue(data);
            // Setting the write type before writeCharacteristic sends the request as a write
            // without response.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            boolean writeTmp = bluetoothGatt.writeCharacteristic(characteristic);
            Log.e("debug_ble_write:", serviceUUID.toString()+ "-->"+charaUUID.toString()+ "-->" + writeTmp + "{ " + BleUtil.byte2HexStr(data )+ " }");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 描述写数据操作 函数
     * @param serviceUUID 服务UUID
     * @param charaUUID 特征UUID
     * @param descrUUID 描述UUID
     * @param data 数据
     */
    public void writeData(UUID serviceUUID,UUID charaUUID,UUID descrUUID,byte[] data){
        // Unlike the characteristic write, nothing here is caught, so a missing service,
        // characteristic or descriptor throws to the caller. The result comes back through
        // onDescriptorWrite.
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charaUUID);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descrUUID);
        descriptor.setValue(data);
        boolean writeTmp = bluetoothGatt.writeDescriptor(descriptor);
        Log.e("debug_ble_weite:", writeTmp + "{ " + BleUtil.byte2HexStr(data));
    }


    /**
     * 特征读数据操作 函数
     * @param serviceUUID 服务UUID
     * @param charaUUID 特征UUID
     */
    public void readData(UUID serviceUUID,UUID charaUUID){
        try {
            Loger.e(log_tag+serviceUUID.toString() + "--->" + charaUUID.toString());
            BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(serviceUUID).getCharacteristic(charaUUID);
            // The request only starts the transfer; the value arrives later through
            // onCharacteristicRead and then onDataRead.
            bluetoothGatt.readCharacteristic(characteristic);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 描述读数据操作 函数
     * @param serviceUUID 服务UUID
     * @param charaUUID 特征UUID
     * @param descrUUID 描述UUID
     */
    public void readData(UUID serviceUUID,UUID charaUUID,UUID descrUUID){
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charaUUID);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descrUUID);
        // Also uncaught, like the descriptor write. The value arrives through onDescriptorRead,
        // which passes the characteristic UUID and then the descriptor UUID to onDataRead.
        bluetoothGatt.readDescriptor(descriptor);
    }

    /**
     * 设置订阅状态
     */
    public void enableNotity(UUID serviceUUID,UUID charaUUID){
        // Each of the three public methods delegates with a fixed flag and descriptor value: the
        // notify and indicate methods switch delivery on, and the disable method switches it off.
        enableNotifyOrindication(serviceUUID,charaUUID,true,BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void enableIndication(UUID serviceUUID,UUID charaUUID){
        enableNotifyOrindication(serviceUUID, charaUUID, true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }
    public void disAbleNotityOrIndication(UUID serviceUUID,UUID charaUUID){
        enableNotifyOrindication(serviceUUID,charaUUID, false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    private void close(BluetoothGatt gatt){
        if (gatt != null){
            gatt.close();
        }
    }

    /**
     * Two steps are needed. setCharacteristicNotification only turns local delivery to
     * onCharacteristicChanged on or off, and the descriptor write carries the enable or disable
     * value to the device. That write reports back through onDescriptorWrite.
     */
    private void enableNotifyOrindication(UUID serviceUUID,UUID charaUUID,boolean enable,byte[] data){
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charaUUID);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        descriptor.setValue(data);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Android invokes these callbacks off the main thread, so every hook called from here also
     * runs off the main thread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("onConnStateChange", status+":"+newState);
            // Any other status or state, including a drop after a successful connection, takes the
            // else branch.
            if(status==BluetoothGatt.GATT_SUCCESS&&newState==BluetoothProfile.STATE_CONNECTED){
                // This is the only place the client is stored, so all later requests go to the
                // connection reported here.
                bluetoothGatt = gatt;
                hasConn=true;
                connResult(BleConnState.CONNECTED);
                // gatt is captured as final so the Timer task can start discovery on this client
                // 300 ms after the connection is reported.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        gatt.discoverServices();//发现服务
                    }
                },300);

            }else{//连接失败
                // A cancelled Timer cannot schedule again, so after any failure or disconnect a
                // fresh instance is made to connect and discover again.
                timer.cancel();
                timer=new Timer();
                if(isHandDisConn)
                    connResult(BleConnState.HANDDISCONN);
                else
                    connResult(BleConnState.CONNERROR);
                // Cache refresh only if a connection was ever made, since bluetoothGatt is still
                // null before that; the client of a failed attempt is closed all the same.
                if(hasConn) {
                    close(bluetoothGatt);
                    refreshCache(context,bluetoothGatt);
                }else {
                    close(gatt);
                }
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery reaches onLoadCharas, where a subclass can look up the
            // services it later reads, writes or subscribes to; a failed discovery goes to
            // onException with ERR_DISCOVER.
            if(status==BluetoothGatt.GATT_SUCCESS){//发现服务成功
                onLoadCharas(gatt);
            }else {//发现服务失败
                onException(ErrCode.ERR_DISCOVER,"onServicesDiscovered");
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e("debug===>","onCharacteristicWrite==>"+status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                Loger.e("debug_ble_w:"+ BleUtil.byte2HexStr(characteristic.getValue()));
                // true marks a characteristic write, and the varargs carry only the characteristic
                // UUID. Descriptor writes pass false with the characteristic UUID at index 0 and
                // the descriptor UUID at index 1.
                onDataWrite(true, characteristic.getValue(), characteristic.getUuid());
            }else {
                onException(ErrCode.ERR_WRITE_CHARA,"onCharacteristicWrite",characteristic.getUuid());
            }
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                onDataWrite(false, descriptor.getValue(), descriptor.getCharacteristic().getUuid(), descriptor.getUuid());
            }else {
                onException(ErrCode.ERR_WRITE_DESCR,"onDescriptorWrite");
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                // Reads follow the same convention as writes: a characteristic passes one UUID,
                // and a descriptor passes the characteristic UUID and then its own.
                onDataRead(true, characteristic.getValue(), characteristic.getUuid());
            }else {
                onException(ErrCode.ERR_READ_CHARA, "onCharacteristicRead");
            }

        }
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                onDataRead(false, descriptor.getValue(), descriptor.getCharacteristic().getUuid(), descriptor.getUuid());
            }else {
                onException(ErrCode.ERR_READ_DESCR,"onDescriptorRead");
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Values sent by the device after enableNotity or enableIndication arrive here
            // together with the characteristic's UUID.
            onDataChange(characteristic.getUuid(),characteristic.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                // No method here calls readRemoteRssi, so this fires only when a request is made
                // on the client handed to onLoadCharas.
                onRssi(rssi);
            }else {
                onException(ErrCode.ERR_RSSI,"onReadRemoteRssi");
            }
        }
    };
    //*****************以下为******抽象方法********************************
    /**
     * 加载当前服务
     */
    protected abstract void  onLoadCharas(BluetoothGatt gatt);

    /**
     * 发送数据结果
     *
     * @param isCharacteristic 是特征还是描述 true是特征
     * @param data 发送的数据
     * @param uuid 变量UUID
     */
    protected void onDataWrite(boolean isCharacteristic,byte[] data,UUID... uuid) {

    }

    /**
     * 返回的数据
     *
     * @param isCharaOrDescr 是特征还是描述 true是特征
     * @param uuid           变量UUID
     * @param data           接收到的数据
     */
    protected void onDataRead(boolean isCharaOrDescr,byte[] data,UUID... uuid) {

    }

    /**
     * 特征数据变化
     *
     * @param uuid 特征UUID
     * @param data 变化后的数据
     */
    protected void onDataChange(UUID uuid,byte[] data){

    }

    /**
     * @param rssi
     */
    protected void onRssi(int rssi) {

    }

    protected void onException(ErrCode errCode,String msg,UUID... uuids){
        // The default handling only logs the message and ignores the code and UUIDs unless a
        // subclass overrides it.
        Loger.e(log_tag + "on ERROR " + msg);
    }
    protected abstract void connResult(BleConnState val);

    /**
     * 清除连接的缓存
     * @param context 上下文
     * @param gatt gatt连接
     */
    private static void refreshCache(Context context, BluetoothGatt gatt){
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The device list is only logged and plays no part in the refresh below.
        List<BluetoothDevice> devices = manager.getConnectedDevices(BluetoothProfile.GATT);
        Loger.e(log_tag + devices.size());
        for(BluetoothDevice b : devices){
            Loger.e(log_tag + b.getAddress());
        }

        try {
            // refresh is not part of the public BluetoothGatt API, so it is looked up by
            // reflection. If the lookup or the call fails, the catch only logs.
            Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
            if(refresh != null)
            {
                refresh.invoke(gatt);
                Loger.e(log_tag + "刷新缓存");
            }
        }catch(Exception e){
            Loger.e(log_tag + "An exception occured while refreshing device");
        }
    }


    /**
     * 获取连接的蓝牙设备列表
     * @param context 上下文
     * @return
     */
    public static List<BluetoothDevice> connDeviceList(Context context){
        Loger.e("debug-ble-"+"读取连接的蓝牙设备");
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Only devices connected over the GATT profile are returned, and each one's address and
        // name are logged first.
        List<BluetoothDevice> devices = manager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device:devices) {
            Loger.e("debug==>device："+"===>"+device.getAddress()+"=="+device.getName());
        }
        return devices;
    }

    /**
     * 系统内是否已经连接了指定mac地址的设备
     * @param mac 指定设备的mac地址
     * @param context 上下文
     * @return 设备对象
     */
    public static BluetoothDevice isInConnList(String mac, Context context){
        List<BluetoothDevice> devices = connDeviceList(context);
        for (BluetoothDevice device:devices) {
            // Matching ignores letter case, so the same address in upper or lower case matches.
            // null is returned when nothing matches, including when the list is empty.
            if(device.getAddress().equalsIgnoreCase(mac))
                return device;
        }
        return null;
    }


}
