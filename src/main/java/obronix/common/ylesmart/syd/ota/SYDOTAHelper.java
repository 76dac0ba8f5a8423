/*
 * Updates a Bluetooth LE device's firmware from a binary file through one GATT characteristic,
 * using one shared instance. startOTA resets state and reads the file on a background thread,
 * which computes a 16-bit checksum, cuts the file into 15-byte packages and messages the handler,
 * which connects 1.5 s later. After service discovery the steps run in order: an erase command,
 * one write per package, each started only after onCharacteristicWrite confirms the previous
 * write, and then a final command that carries the size and checksum. A failed connect or a
 * disconnect is retried up to three times. Progress, success and failure go to the registered
 * callback.
 */
package obronix.common.ylesmart.syd.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sytero.utils.Loger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class SYDOTAHelper {
    public final static UUID UPDATE_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public final static UUID UPDATE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

    final static byte CMD_FW_ERASE = 0x16;
    final static byte CMD_FW_WRITE = 0x17;
    final static byte CMD_FW_UPGRADE = 0x18;

    /**
     * Erase frame: the command byte followed by a zero byte. When its write is confirmed, package
     * sending begins.
     */
    public static final byte[] OTA_Erase_Flash = {CMD_FW_ERASE, 0x00};

    final static int DEVICE_IS_CONNECTED = 0x01;

    /**
     * Handler message codes. Each one runs the ota_step method with the same number.
     */
    final static int WRIET_DATA_STEP_1 = 0x02;
    final static int WRIET_DATA_STEP_2 = 0x03;
    final static int WRIET_DATA_STEP_3 = 0x04;

    /**
     * Payload bytes per package. Together with the 5 header bytes, a package fits the 20-byte
     * frame in writePackBinData.
     */
    final static int MAX_TRANS_COUNT = 15;

    public static final int LOAD_BIN_FILE_FINISH = 0x00;

    private BluetoothAdapter bluetoothAdapter = null;
    private Context context;
    private String mac;
    private BluetoothGatt bluetoothGatt = null;
    private BluetoothGattCharacteristic gattCharacteristic = null;

    /**
     * Number of retries used in the current run. handWithDisConn retries only while this is below
     * 3.
     */
    private int tryTime = 0;
    /**
     * Set once the final upgrade command is written, so a later disconnect is neither retried nor
     * reported as a failure.
     */
    private boolean hasToFinish = false;

    private Timer timer = new Timer();

    /**
     * The whole image, its package count, length and 16-bit checksum. The loader thread fills all
     * of them before it messages the handler.
     */
    private byte[] binfileBytes = null;
    private int binPkgCount = 0;
    private int binFileSize = 0;
    private int binFileCRC = 0;


    private ArrayList<byte[]> binByteArrList = new ArrayList<byte[]>();


    /**
     * Created eagerly. Its constructor takes the default Bluetooth adapter.
     */
    private static SYDOTAHelper sydotaHelper = new SYDOTAHelper();

    private SYDOTAHelper() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static SYDOTAHelper getHelper() {
        return sydotaHelper;
    }

    /**
     * Steps run on this handler's looper thread, and the GATT callbacks only post messages to it.
     * LOAD_BIN_FILE_FINISH starts both the first connect and each retry, always after a 1500 ms
     * delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_BIN_FILE_FINISH:
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connDevice();
                        }
                    }, 1500);
                    break;
                case WRIET_DATA_STEP_1:
                    ota_step_1();
                    break;
                case WRIET_DATA_STEP_2:
                    ota_step_2();
                    break;
                case WRIET_DATA_STEP_3:
                    ota_step_3();
                    break;
            }
        }
    };


    /**
     * Each call replaces the context, callback and address. resetFlatAndData also drops any
     * connect or step message still pending from an earlier run.
     */
    public void startOTA(Context context, String mac, File file, SYDOTACallback sydotaCallback) {
        this.context = context;
        this.sydotaCallback = sydotaCallback;
        this.mac = mac;
        // A new run starts with its own retries, and is not finished yet.
        tryTime = 0;
        connFlag = false;
        hasToFinish = false;
        resetFlatAndData();
        loadFileInThread(file);
    }

    /**
     * Stores whatever callback it is given. Passing null stops further reports.
     */
    public void unRegisterSYDOTACallback(SYDOTACallback sydotaCallback) {
        this.sydotaCallback = sydotaCallback;
    }

    private void connDevice() {
        // With autoConnect false this attempts a direct connection. The result arrives in
        // bluetoothGattCallback.
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
        bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    private void ota_step_1() {
        writeData(OTA_Erase_Flash);
    }

    private void ota_step_2() {
        // dataPkgIndex is advanced right after the write is queued, so the next confirmation sends
        // the following package. Once every package is sent, control moves to the upgrade step.
        if (dataPkgIndex < binPkgCount) {
            writePackBinData(binByteArrList.get(dataPkgIndex), dataPkgIndex);
            dataPkgIndex++;
        } else {
            handler.sendEmptyMessage(WRIET_DATA_STEP_3);
        }

    }

    private void ota_step_3() {
        byte[] WriteData = new byte[6];
        WriteData[0] = CMD_FW_UPGRADE;
        WriteData[1] = 4;

        // Only the low 16 bits of the size and checksum are sent, low byte first. For example, a
        // size of 0x1234 becomes the bytes 0x34 and 0x12.
        WriteData[2] = (byte) (binFileSize & 0xFF);
        WriteData[3] = (byte) ((binFileSize & 0xFF00) >> 8);
        WriteData[4] = (byte) (binFileCRC & 0xFF);
        WriteData[5] = (byte) ((binFileCRC & 0xFF00) >> 8);

        writeData(WriteData);
        //升级已完成
        hasToFinish = true;
        // Success is reported as soon as the write is queued. onCharacteristicWrite has no case
        // for this command, so no further step follows.
        if (sydotaCallback != null) {
            sydotaCallback.onSuccess();
        }
    }

    private void packBinFileData2DataList() {
        binByteArrList.clear();
        int totalLen = binfileBytes.length;
        // Rounds up. For example, 31 bytes give 31 / 15 = 2, plus 1, so 3 packages.
        if (totalLen % MAX_TRANS_COUNT == 0) {
            binPkgCount = totalLen / MAX_TRANS_COUNT;
        } else {
            binPkgCount = totalLen / MAX_TRANS_COUNT + 1;
        }
        for (int i = 0; i < binPkgCount - 1; i++) {
            byte[] data = new byte[MAX_TRANS_COUNT];
            System.arraycopy(binfileBytes, i * MAX_TRANS_COUNT, data, 0, MAX_TRANS_COUNT);
            binByteArrList.add(data);
        }

        // The last package takes the remainder, 31 - 2 * 15 = 1 byte. When the length divides
        // evenly, the last package is a full 15 bytes.
        int lastLen = totalLen - (binPkgCount - 1) * MAX_TRANS_COUNT;
        byte[] lastData = new byte[lastLen];
        System.arraycopy(binfileBytes, (binPkgCount - 1) * MAX_TRANS_COUNT, lastData, 0, lastLen);
        binByteArrList.add(lastData);
    }

    private void writePackBinData(byte[] data, int index) {
        // Frame layout: the command, the value 19, the package index as low byte then high byte,
        // the payload length, and the payload from byte 5 on. For example, index 300 gives 0x2C
        // and 0x01. A shorter last package leaves the remaining bytes as zero.
        byte[] WriteData = new byte[20];

        WriteData[0] = CMD_FW_WRITE;
        WriteData[1] = (byte) (MAX_TRANS_COUNT + 4);

        WriteData[2] = (byte) (index & 0xFF);
        WriteData[3] = (byte) ((index & 0xFF00) >> 8);
        WriteData[4] = (byte) (data.length & 0xFF);

        for (int i = 0; i < data.length; i++) {
            WriteData[5 + i] = data[i];
        }

        writeData(WriteData);

        //进度回调
        if (sydotaCallback != null) {
            // Fraction of packages sent. For example, index 2 of 3 packages gives 3 / 3 = 1.0.
            sydotaCallback.onProgress(((index + 1) / (binPkgCount * 1.0f)));
        }

    }

    private void writeData(byte[] data) {
        // Needs the client and characteristic from a completed connect and discovery. The write is
        // only queued, and its completion arrives in onCharacteristicWrite.
        gattCharacteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(gattCharacteristic);
    }

    private void resetFlatAndData() {
        // Also removes every pending handler message, including a delayed connect, so an earlier
        // run cannot keep stepping.
        dataPkgIndex = 0;
        binByteArrList.clear();
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private byte[] readBinFile(File file) throws FileNotFoundException {
        // Reads the whole file into memory in 1 KB chunks. An IOException during reading is
        // printed, and the bytes read up to that point are returned.
        InputStream ins = new FileInputStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int len = 0;
        byte[] buffer = new byte[1024];

        try {
            while ((len = ins.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] BinaryData = outputStream.toByteArray();
        Log.i("bin File", "Binary data size : " + BinaryData.length);
        Log.e("debug==file_read", "文件读取完成");
        return BinaryData;

    }

    private int getBinFileCRC() {
        int CRC = 0;
        int CC;
        for (int i = 0; i < binFileSize; i++) {
            // Sums the byte values modulo 65536. The mask makes a byte of -1 count as 255, so for
            // example 0xFF plus 0x02 gives 0x0101.
            CC = binfileBytes[i];
            CC &= 0x00ff;
            CRC = CRC + CC;
            CRC &= 0x0000ffff;

        }
        return CRC;
    }

    private void loadFileInThread(final File file) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The size must be set before the checksum is computed, and packing must
                    // finish before the message is sent, because the handler then connects and
                    // sends from these fields. A missing file stops the run here with no callback.
                    binfileBytes = readBinFile(file);
                    binFileSize = binfileBytes.length;
                    binFileCRC = getBinFileCRC();
                    //将数据文件的二进制流整合成多条
                    packBinFileData2DataList();
                    handler.sendEmptyMessage(LOAD_BIN_FILE_FINISH);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Index of the next package to send.
     */
    int dataPkgIndex = 0;


    /**
     * True once this run has connected. handWithDisConn uses it to treat a later drop as the end
     * of the run.
     */
    private boolean connFlag = false;

    BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("debug_ota_ble_state", "status:" + status + "---->newState:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    connFlag = true;
                    bluetoothGatt = gatt;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // request high connection priority
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                    // The result arrives in onServicesDiscovered, which starts the erase step.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    handWithDisConn(gatt);
                }
            } else {
                //连接失败开始尝试
                timer.cancel();
                handWithDisConn(gatt);
            }
        }

        private void handWithDisConn(BluetoothGatt gatt) {
            if (!hasToFinish) {
                // tryTime values 0, 1 and 2 each schedule a reconnect, so the fourth failure
                // reports onFailure.
                if (tryTime < 3) {
                    Loger.d("deug==>尝试下一个ota环节" + tryTime);
                    handler.sendEmptyMessage(LOAD_BIN_FILE_FINISH);
                    tryTime++;
                } else {
                    resetFlatAndData();
                    if (sydotaCallback != null) {
                        sydotaCallback.onFailure();
                    }
                }
            }
            // Once a connection had been made, a disconnect closes the GATT and reports failure,
            // unless the image was already sent (the watch then restarts into the new firmware).
            if (connFlag) {
                close(gatt);
                if (sydotaCallback != null && !hasToFinish) {
                    sydotaCallback.onFailure();
                }
                resetFlatAndData();
            } else {
                // The client of a failed connect is closed too; each retry opens its own.
                close(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Keeps the last characteristic in any service that matches the update UUID. If there
            // is none, nothing is sent and no callback follows.
            for (BluetoothGattService gattService : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().equals(UPDATE_CHARACTERISTIC_UUID)) {
                        gattCharacteristic = characteristic;
                    }
                }
            }
            if (gattCharacteristic != null) {
                Loger.d("debug==>连接完成-->开始ota数据");
                handler.sendEmptyMessage(WRIET_DATA_STEP_1);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // The first byte of the value just written shows which step finished. Erase and
            // package writes both lead to the next package, while the upgrade command ends the
            // chain.
            int flag = characteristic.getValue()[0] & 0xFF;
            switch (flag) {
                case CMD_FW_ERASE:
                    handler.sendEmptyMessage(WRIET_DATA_STEP_2);
                    break;
                case CMD_FW_WRITE:
                    handler.sendEmptyMessage(WRIET_DATA_STEP_2);
                    break;
            }
        }
    };

    /**
     * Receives onSuccess, onFailure and onProgress. It may be null, and every call site checks for
     * that.
     */
    private SYDOTACallback sydotaCallback = null;


    /**
     * onProgress is called after each package with a value in (0, 1]. onSuccess is called once the
     * upgrade command is written. onFailure is called when retries run out or an established
     * connection drops.
     */
    public interface SYDOTACallback {
        void onSuccess();

        void onFailure();

        void onProgress(float progress);
    }


    //关闭gatt
    private void close(BluetoothGatt bluetoothGatt) {
        // Closes the client and then clears its service cache through refreshCache.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            refreshCache(context, bluetoothGatt);
        }
    }

    /**
     * 刷新gatt缓存
     */

    private static void refreshCache(Context context, BluetoothGatt bluetoothGatt) {
        // Logs each device that has a GATT connection, then calls the non-public refresh method by
        // reflection. Any exception from the lookup or the call is only logged.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> bluetoothDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
        Log.e("debug_gat_conn_device", "" + bluetoothDevices.size());
        for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
            Log.e("debug_gat_conn_device", bluetoothDevice.getAddress());
        }


        Method refresh = null; //使用反射调用，调用BluetoothGatt的refresh函数
        try {
            refresh = bluetoothGatt.getClass().getMethod("refresh");
            if (refresh != null) {
                refresh.invoke(bluetoothGatt);
                Log.e("debug_gatt_refresh", "刷新缓存");
            }
        } catch (Exception e) {
            Log.e("log", "An exception occured while refreshing device");
        }
    }


}
