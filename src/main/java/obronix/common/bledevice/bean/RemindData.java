/*
 * Holds nine on/off switches for call, message and app notification reminders, and converts them
 * to and from the byte frame sent to the device. loadData writes one byte per switch after a
 * leading zero byte. readData turns each byte back into a boolean by comparing it with 1.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class RemindData implements Serializable {
    public boolean enableCall = true ;
    public boolean enableMesg = true;
    public boolean enableWechat = true ;
    public boolean enableQQ = true ;
    public boolean enableSKYPE = true ;
    public boolean enableWHATSAPP = true ;
    public boolean enableFACEBOOK = true ;
    public boolean enableTWITTER = true ;
    public boolean enableLINE = true ;

    public static RemindData create(boolean enableCall, boolean enableMesg, boolean enableWechat, boolean enableQQ, boolean enableSKYPE, boolean enableWHATSAPP, boolean enableFACEBOOK, boolean enableTWITTER, boolean enableLINE) {
        RemindData result = new RemindData();
        result.enableCall = enableCall;
        result.enableMesg = enableMesg;
        result.enableWechat = enableWechat;
        result.enableQQ = enableQQ;
        result.enableSKYPE = enableSKYPE;
        result.enableWHATSAPP = enableWHATSAPP;
        result.enableFACEBOOK = enableFACEBOOK;
        result.enableTWITTER = enableTWITTER;
        result.enableLINE = enableLINE;
        return result;
    }

    /**
     * Builds a fixed 20-byte frame. Byte 0 is always 0, bytes 1 to 9 hold the switches in field
     * order as 1 or 0, and bytes 10 to 19 stay 0. For example, with only enableCall off the frame
     * starts 0,0,1,1.
     */
    public byte[] loadData(){
        byte[] infoArry = new byte[20];

        int index = 0 ;
        infoArry[index++] = 0;
        infoArry[index++] = (byte) (enableCall?1:0);
        infoArry[index++] = (byte) (enableMesg?1:0);
        infoArry[index++] = (byte) (enableWechat?1:0);
        infoArry[index++] = (byte) (enableQQ?1:0);
        infoArry[index++] = (byte) (enableSKYPE?1:0);
        infoArry[index++] = (byte) (enableWHATSAPP?1:0);
        infoArry[index++] = (byte) (enableFACEBOOK?1:0);
        infoArry[index++] = (byte) (enableTWITTER?1:0);
        infoArry[index++] = (byte) (enableLINE?1:0);

        return infoArry;
    }
    /**
     * Returns 20 flags, each true only where the input byte is exactly 1, so a byte of 2 reads as
     * false. Indexes at or past data.length stay false. Index 0 mirrors the frame's leading byte,
     * so in a loadData-style frame the switches start at index 1.
     */
    public static boolean[] readData(byte[] data){
        boolean[] remindInfo = new boolean[20];
        int len = data.length;
        for(int i = 0 ;i<len;i++){
            remindInfo[i] = data[i]==1;
        }
        return remindInfo;
    }

}
