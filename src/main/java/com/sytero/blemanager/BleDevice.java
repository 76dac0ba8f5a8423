/*
 * Holds one scanned BLE device; parserFromScanData fills it from a scan result, storing the raw
 * advertising record only as hex text, and getAdvData decodes that text again on every call into a
 * map of AD structures. Name and MAC are fixed at construction while RSSI and the record can be
 * replaced.
 */
package com.sytero.blemanager;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A scanned BLE device: name, MAC, signal strength and the advertising record as a hex string.
 * The advertising map is parsed from that string, so a copy that keeps only the string (a saved
 * Watch) has it too.
 */
public class BleDevice implements Serializable {

    private String name;
    private String mac;
    private int rssi;
    private String advStr;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public static BleDevice parserFromScanData(BluetoothDevice device, byte[] scanRecord, int rssi) {
        // The name can be null for a device that advertises none; it is kept as given.
        BleDevice bleDevice = new BleDevice(device.getName(), device.getAddress());
        bleDevice.setRssi(rssi);
        bleDevice.setAdvStr(BleUtil.byte2HexStr(scanRecord));
        return bleDevice;
    }

    /**
     * AD structures (length, type, data) keyed by the type as two upper-case hex digits ("FF" is
     * the manufacturer data), each value the data in hex. Null without a record.
     */
    public HashMap<String, String> getAdvData() {
        if (advStr == null) {
            return null;
        }
        HashMap<String, String> advData = new HashMap<>();
        byte[] record = BleUtil.hexStr2Byte(advStr);
        int i = 0;
        while (i < record.length) {
            // Masking reads the length byte unsigned, so 0x80 gives 128 rather than -128.
            int len = record[i] & 0xff;
            // A zero length ends the significant part; the rest of the record is padding.
            if (len == 0 || i + len >= record.length) {
                break;
            }
            // The length counts the type byte too, so the data has len - 1 bytes, from i + 2 up to
            // i + len, which the check above keeps inside the record.
            byte[] data = new byte[len - 1];
            System.arraycopy(record, i + 2, data, 0, len - 1);
            // A repeated type overwrites the earlier entry. Example: bytes 02 01 06 give key "01"
            // with value "06" and move i from 0 to 3.
            advData.put(String.format("%02X", record[i + 1] & 0xff), BleUtil.byte2HexStr(data));
            i += len + 1;
        }
        return advData;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getAdvStr() {
        return advStr;
    }

    public void setAdvStr(String advStr) {
        this.advStr = advStr;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                ", advStr='" + advStr + '\'' +
                '}';
    }
}
