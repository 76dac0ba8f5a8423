/*
 * Models one device alarm and converts it to and from the five-byte form the device uses; four
 * such alarms fit in a 20-byte packet. loadData packs the fields bit by bit, and parserFromData
 * reverses that layout. loadEmpty and loadTmpty create disabled placeholder slots. Both directions
 * go through NumberFormatUtil's binary-string helpers.
 */
package obronix.common.bledevice.bean;

import android.util.Log;

import com.example.nplibrary.util.math.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ClockAlarm implements Serializable {
	public boolean enable = true;

	public int year = 17;
	public int month = 4;
	public int day = 1;
	public int hour = 8;
	public int minute = 30;

	public int number = 0;
	public int unused = 0;

	public boolean[] repeat = new boolean[7];

	/**
	 * Four disabled slots numbered 0 to 3, which is the count loadMutliClock can hold.
	 */
	public static ArrayList<ClockAlarm> loadTmpty() {
		ArrayList<ClockAlarm> list = new ArrayList<>();
		list.add(loadEmpty(0));
		list.add(loadEmpty(1));
		list.add(loadEmpty(2));
		list.add(loadEmpty(3));
		return list;
	}

	public static ClockAlarm loadEmpty(int index) {
		ClockAlarm clockAlarm = new ClockAlarm();
		clockAlarm.year = NumberFormatUtil.bin2Int("111111");
		clockAlarm.month = NumberFormatUtil.bin2Int("1111");
		clockAlarm.day = NumberFormatUtil.bin2Int("11111");
		clockAlarm.hour = NumberFormatUtil.bin2Int("11111");
		clockAlarm.minute = NumberFormatUtil.bin2Int("111111");
		clockAlarm.unused = NumberFormatUtil.bin2Int("1111");
		clockAlarm.number = index;
		clockAlarm.repeat = bit2Week("1111111");
		clockAlarm.unused = NumberFormatUtil.bin2Int("0000");
		clockAlarm.enable = false;
		return clockAlarm;
	}

	/**
	 * The 40 bits are, most significant first: year 6, month 4, day 5, hour 5, minute 6, number 3,
	 * unused 4 and repeat 7. Each field is cut from an eight-digit binary string. Fields that
	 * straddle a byte boundary are split across two bytes, for example month's top two bits end
	 * byte 0 and its low two bits start byte 1.
	 */
	public static byte[] loadData(ClockAlarm clockAlarm) {
		clockAlarm.debugInfo();
		byte clock[] = new byte[5];
		int index = 0;
		String tmp;
		tmp = NumberFormatUtil.int2Bit(clockAlarm.year).substring(2);
		clock[index++] = (byte) (0 + Integer.parseInt(tmp + NumberFormatUtil.int2Bit(clockAlarm.month).substring(4, 6), 2));

		tmp = NumberFormatUtil.int2Bit(clockAlarm.month).substring(6, 8);
		tmp += NumberFormatUtil.int2Bit(clockAlarm.day).substring(3);
		clock[index++] = (byte) (0 + Integer.parseInt(tmp + NumberFormatUtil.int2Bit(clockAlarm.hour).substring(3, 4), 2));

		tmp = NumberFormatUtil.int2Bit(clockAlarm.hour).substring(4, 8);
		clock[index++] = (byte) (0 + Integer.parseInt(tmp + NumberFormatUtil.int2Bit(clockAlarm.minute).substring(2, 6), 2));

		tmp = NumberFormatUtil.int2Bit(clockAlarm.minute).substring(6, 8);
		tmp += NumberFormatUtil.int2Bit(clockAlarm.number).substring(5, 8);
		clock[index++] = (byte) (0 + Integer.parseInt(tmp + NumberFormatUtil.int2Bit(clockAlarm.unused).substring(4, 7), 2));

		tmp = NumberFormatUtil.int2Bit(clockAlarm.unused).substring(7, 8);
		clock[index++] = (byte) (0 + Integer.parseInt(tmp + week2Bit(clockAlarm.repeat), 2));
		return clock;
	}

	public byte[] loadData() {
		return loadData(this);
	}

	/**
	 * Emits index 6 first, so repeat[0] becomes the last bit: if only repeat[0] is set, the result
	 * is "0000001".
	 */
	private static String week2Bit(boolean[] week) {
		String bits = "";
		for (int i = 6; i >= 0; i--) {
			if (week[i]) {
				bits += "1";
			} else {
				bits += "0";
			}
		}
		return bits;
	}

	/**
	 * Inverse of week2Bit: the first character maps to index 6, so "1000000" sets only week[6].
	 */
	private static boolean[] bit2Week(String bit) {
		boolean[] week = new boolean[7];
		for (int i = 0; i < 7; i++) {
			week[6 - i] = bit.substring(i, i + 1).equals("1");
		}
		return week;
	}

	/**
	 * Each alarm takes five bytes at offset i*5, and its number is overwritten with its position.
	 * Fewer than four alarms leave trailing zero bytes; more than four throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] loadMutliClock(ClockAlarm... clockAlarm) {
		byte[] clock = new byte[20];
		for (int i = 0; i < clockAlarm.length; i++) {
			clockAlarm[i].number = i;
			System.arraycopy(clockAlarm[i].loadData(), 0, clock, i * 5, 5);
		}
		return clock;
	}

	public void debugInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("year_:").append(year).append("\n");
		sb.append("month_:").append(month).append("\n");
		sb.append("day_:").append(day).append("\n");
		sb.append("hour_:").append(hour).append("\n");
		sb.append("minute_:").append(minute).append("\n");
		sb.append("number_:").append(number).append("\n");
		Log.e("debug_clock", "sb==" + sb.toString());
	}

	/**
	 * Expects at least five bytes. Each byte is masked to 0-255 before conversion, so negative
	 * bytes give their unsigned bit pattern. The resulting 40-character string is sliced with the
	 * same widths loadData uses.
	 */
	public static ClockAlarm parserFromData(byte[] clockData) {
		ClockAlarm clockAlarm = new ClockAlarm();
		StringBuilder result = new StringBuilder();
		result.append(NumberFormatUtil.int2Bit(0xff&clockData[0]));
		result.append(NumberFormatUtil.int2Bit(0xff&clockData[1]));
		result.append(NumberFormatUtil.int2Bit(0xff&clockData[2]));
		result.append(NumberFormatUtil.int2Bit(0xff&clockData[3]));
		result.append(NumberFormatUtil.int2Bit(0xff&clockData[4]));
		Log.e("debug_clocl_data", result.toString());

		clockAlarm.year = NumberFormatUtil.bin2Int(result.substring(0, 6));
		clockAlarm.month = NumberFormatUtil.bin2Int(result.substring(6, 10));
		clockAlarm.day = NumberFormatUtil.bin2Int(result.substring(10,15));
		clockAlarm.hour = NumberFormatUtil.bin2Int(result.substring(15,20));
		clockAlarm.minute = NumberFormatUtil.bin2Int(result.substring(20,26));
		clockAlarm.number = NumberFormatUtil.bin2Int(result.substring(26,29));
		clockAlarm.unused = NumberFormatUtil.bin2Int(result.substring(29,33));
		clockAlarm.repeat = bit2Week(result.substring(33,40));
		clockAlarm.debugInfo();
		return clockAlarm;
	}
}
