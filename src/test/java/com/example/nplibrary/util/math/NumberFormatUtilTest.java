package com.example.nplibrary.util.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obronix.common.bledevice.bean.ClockAlarm;

/** The watch's alarm bytes are built from and read back through int2Bit/bin2Int bit strings. */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatUtilTest {

	@Test
	public void alarmBytesRoundTrip() {
		ClockAlarm alarm = new ClockAlarm();
		alarm.year = 26;
		alarm.month = 12;
		alarm.day = 31;
		alarm.hour = 23;
		alarm.minute = 59;
		alarm.number = 3;
		alarm.unused = 5;
		alarm.repeat = new boolean[]{true, false, true, false, false, false, true};

		ClockAlarm back = ClockAlarm.parserFromData(alarm.loadData());

		assertEquals(26, back.year);
		assertEquals(12, back.month);
		assertEquals(31, back.day);
		assertEquals(23, back.hour);
		assertEquals(59, back.minute);
		assertEquals(3, back.number);
		assertEquals(5, back.unused);
		assertArrayEquals(alarm.repeat, back.repeat);
	}

	@Test
	public void int2BitIsAlwaysEightBits() {
		assertEquals("00000000", NumberFormatUtil.int2Bit(0));
		assertEquals("00000101", NumberFormatUtil.int2Bit(5));
		assertEquals("11111111", NumberFormatUtil.int2Bit(255));
		assertEquals(255, NumberFormatUtil.bin2Int("11111111"));
	}
}
