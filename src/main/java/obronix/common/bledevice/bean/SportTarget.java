/*
 * Holds the user's body profile and daily goals, and packs the profile into a low-byte-first frame
 * for the device or reads one back. Only sex, age, step length, height and weight are encoded;
 * targetStep and sportTime appear in neither byte form.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class SportTarget implements Serializable {
    public int sex =0;
    public int age = 20;
    public int setpLen = 70;
    public int height = 170;
    public int weight = 60 ;

    public int targetStep = 6000;
    public int sportTime = 60;

    /**
     * Needs at least 7 bytes. A nonzero byte 0 means sex 1, and bytes 1 and 2 are unsigned age and
     * step length. Height and weight are two-byte values with the low byte first, so bytes 3 and 4
     * of 0xAA and 0x00 give a height of 170.
     */
    public static SportTarget readFromDevice(byte[] data){
        SportTarget sportTarget = new SportTarget();
        sportTarget.sex = (byte) (((data[0]&0xff))==0?0:1);
        sportTarget.age = (int) ((data[1]&0xff));
        sportTarget.setpLen = (int) ((data[2]&0xff));
        sportTarget.height = (int) (((data[4]&0xff)*256+(data[3]&0xff)));
        sportTarget.weight = (int) (((data[6]&0xff)*256+(data[5]&0xff)));
        return sportTarget;
    }

    /**
     * Fills only the first 7 of the 9 bytes. Height and weight keep just their low 16 bits, and an
     * age or step length above 255 wraps in the single-byte cast.
     */
    private  static byte[] loadData(SportTarget sportTarget) {
        byte[] infoArry = new byte[9];
        int index = 0;
        infoArry[index++] = (byte) (sportTarget.sex==0?0:1);
        infoArry[index++] = (byte)sportTarget.age;
        infoArry[index++] = (byte)sportTarget.setpLen;
        infoArry[index++] = (byte) (sportTarget.height&0xff);
        infoArry[index++] = (byte) ((sportTarget.height&0xff00)>>8);
        infoArry[index++] = (byte) (sportTarget.weight&0xff);
        infoArry[index++] = (byte) ((sportTarget.weight&0xff00)>>8);
        return infoArry;
    }

    /**
     * The array returned is the one the static overload builds from this object's fields.
     */
    public byte[] loadData(){
        byte[] infoArry = new byte[9];
        int index = 0;
        infoArry[index++] = (byte) (sex==0?0:1);
        infoArry[index++] = (byte)age;
        infoArry[index++] = (byte)setpLen;
        infoArry[index++] = (byte) (height&0xff);
        infoArry[index++] = (byte) ((height&0xff00)>>8);
        infoArry[index++] = (byte) (weight&0xff);
        infoArry[index++] = (byte) ((weight&0xff00)>>8);
        return loadData(this);
    }
}
