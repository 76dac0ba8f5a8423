/*
 * Static conversions between bytes and hex text, plus a two-byte little-endian read, used for BLE
 * records and values.
 */
package com.sytero.blemanager;

/**
 * Byte and hex string conversions for BLE data.
 */
public class BleUtil {

    /**
     * Upper-case hex with no separators, e.g. {0x01,0xAB} gives "01AB"; null gives "".
     */
    public static String byte2HexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of byte2HexStr; two hex digits per byte, either case.
     */
    public static byte[] hexStr2Byte(String hex) {
        // An odd-length string drops its last character; a pair that is not hex throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Unsigned little-endian 16-bit value: low byte first, then the high byte.
     */
    public static int byte2IntRL(byte low, byte high) {
        // Example: low 0x34 and high 0x12 give 0x12 * 256 + 0x34 = 4660; masking makes 0xFF count
        // as 255.
        return (high & 0xff) * 256 + (low & 0xff);
    }
}
