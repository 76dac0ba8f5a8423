/*
 * Holds the wearable's reminder and quiet-period settings and serializes them into the 12-byte
 * block written to the device. Callers build one through the public constructor or createLowPower,
 * adjust it with setEnable and setTime, and then call loadData.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LowPower implements Serializable {
    public boolean vibration = true;
    public boolean brightSrceen = true;
    public boolean notRemind = false; // true 代表 不打扰

    public int startHH = 0;
    public int startMM = 0;
    public int endHH = 0;
    public int endMM = 0;

    public boolean sitHint = false;
    public int sitTime = 0;//久坐提醒时长

    public boolean rateHint = false;
    public int rateValue = 135;

    public LowPower() {
        super();
    }

    private LowPower(int startHH, int startMM, int endHH, int endMM) {
        super();
        this.startHH = startHH;
        this.startMM = startMM;
        this.endHH = endHH;
        this.endMM = endMM;
    }


    private LowPower(boolean vibration, boolean brightSrceen, boolean notRemind) {
        super();
        this.vibration = vibration;
        this.brightSrceen = brightSrceen;
        this.notRemind = notRemind;
    }

    private LowPower(boolean vibration, boolean brightSrceen, boolean notRemind, int startHH, int startMM, int endHH, int endMM,boolean sitHint,int sitTime,boolean rateHint,int rateValue) {
        super();
        this.vibration = vibration;
        this.brightSrceen = brightSrceen;
        this.notRemind = notRemind;
        this.startHH = startHH;
        this.startMM = startMM;
        this.endHH = endHH;
        this.endMM = endMM;
        this.sitHint = sitHint;
        this.sitTime = sitTime;
        this.rateHint = rateHint;
        this.rateValue = rateValue;
    }

    /**
     * Public entry to the all-field constructor, which is private.
     */
    public static LowPower createLowPower(boolean vibration, boolean brightSrceen, boolean notRemind, int startHH, int startMM, int endHH, int endMM,boolean sitHint,int sitTime,boolean rateHint,int rateValue) {
        return new LowPower(vibration, brightSrceen, notRemind, startHH, startMM, endHH, endMM,sitHint,sitTime,rateHint,rateValue);
    }

    public void setEnable(boolean vibration, boolean brightSrceen, boolean notRemind) {
        this.vibration = vibration;
        this.brightSrceen = brightSrceen;
        this.notRemind = notRemind;
    }

    public void setTime(int startHH, int startMM, int endHH, int endMM) {
        this.startHH = startHH;
        this.startMM = startMM;
        this.endHH = endHH;
        this.endMM = endMM;
    }

    /**
     * Layout: bytes 0-2 are the vibration, screen and not-remind flags as 1 or 0, and bytes 3-6
     * are start hour, start minute, end hour and end minute. Byte 7 is the sit flag, bytes 8-9 are
     * sitTime low byte then high byte, byte 10 is the rate flag and byte 11 is rateValue. Example:
     * sitTime 300 = 0x012C gives 0x2C then 0x01. The default rateValue 135 is sent as 0x87, which
     * reads as -121 if treated as signed.
     */
    public static byte[] loadData(LowPower lowPower) {
        byte[] lowPowerArray = new byte[12];
        lowPowerArray[0] = (byte) (lowPower.vibration ? 1 : 0);
        lowPowerArray[1] = (byte) (lowPower.brightSrceen ? 1 : 0);
        lowPowerArray[2] = (byte) (lowPower.notRemind ? 1 : 0);

        lowPowerArray[3] = (byte) lowPower.startHH;
        lowPowerArray[4] = (byte) lowPower.startMM;
        lowPowerArray[5] = (byte) lowPower.endHH;
        lowPowerArray[6] = (byte) lowPower.endMM;

        lowPowerArray[7] = (byte) (lowPower.sitHint?1:0);
        lowPowerArray[8] = (byte) (0xff&lowPower.sitTime);
        // Bits above 16 are masked off, so a sitTime beyond 65535 wraps.
        lowPowerArray[9] = (byte) (((0xff00&lowPower.sitTime))>>8);

        lowPowerArray[10] = (byte) (lowPower.rateHint?1:0);
        lowPowerArray[11] = (byte) (lowPower.rateValue);
        return lowPowerArray;
    }

    public byte[] loadData() {
        return loadData(this);
    }
}
