/*
 * Converts between int values and base-2 text.
 */
package com.example.nplibrary.util.math;

/**
 * 二进制字符串与整数互转
 */
public class NumberFormatUtil {

	private NumberFormatUtil() {
	}

	/**
	 * 整数(0~255)转8位二进制字符串，高位补0
	 */
	public static String int2Bit(int value) {
		// Only the low 8 bits are kept, so 300 gives "00101100" and -1 gives "11111111".
		String bin = Integer.toBinaryString(value & 0xFF);
		return "00000000".substring(bin.length()) + bin;
	}

	/**
	 * 二进制字符串转整数
	 */
	public static int bin2Int(String binary) {
		return Integer.parseInt(binary, 2);
	}
}
