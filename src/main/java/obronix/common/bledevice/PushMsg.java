/*
 * Splits a notification text into the fixed-size packets sent to the device for message pushing,
 * through one shared instance. packData encodes the text as UTF-8 and, when the device supports
 * push, wraps each 17-byte slice in a 20-byte packet with a three-byte header. debugData logs the
 * packets in hex.
 */
package obronix.common.bledevice;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import obronix.common.ylesmart.App;

public class PushMsg {
    public static final byte ID_QQ    = (byte) 1;
    public static final byte ID_WX    = (byte) 2;
    public static final byte ID_MSG = (byte) 3;
    public static final byte ID_SKYPE = (byte) 4;
    public static final byte ID_WHATSAPP = (byte) 5;
    public static final byte ID_FACEBOOK = (byte) 6;
    public static final byte ID_TWITTER = (byte) 7;
    public static final byte ID_LINE    = (byte) 8;

    public static boolean isRunning = false;

    public String msg = null;

    private static PushMsg instance = new PushMsg();

    private PushMsg() {
    }

    public static PushMsg getInstance() {
        return instance;
    }

    /**
     * The header is the message ID, the packet count and the 1-based packet index. Example: 40
     * bytes gives size 3, with slices of 17, 17 and 6 bytes, the last padded with 11 spaces. An
     * empty string yields no packets. When App.funtionType.pushMsg is off, a single packet holding
     * only the ID byte is returned.
     */
    public ArrayList<byte[]> packData(byte msgID, String msgStr) throws UnsupportedEncodingException {
        byte[] data = msgStr.getBytes("utf-8");
        int len = data.length;
        int size = len % 17 == 0 ? len / 17 : (len / 17 + 1);
        int tmpLen = len;
        ArrayList<byte[]> pack = new ArrayList<byte[]>(size);
        if(!App.funtionType.pushMsg) {
            pack.add(new byte[]{msgID});
            return pack;
        }
        for (int i = 0; i < size; i++) {
            byte sub[] = createByte();
            sub[0] = msgID;
            sub[1] = (byte) size;
            sub[2] = (byte) (i + 1);
            System.arraycopy(data, i * 17, sub, 3, tmpLen > 17 ? 17 : tmpLen);
            tmpLen -= 17;
            pack.add(sub);
        }
        debugData(pack);

        return pack;
    }

    private byte[] createByte() {
        byte arry[] = new byte[20];
        for (int i = 0; i < 20; i++) {
            arry[i] = (byte) ' ';
        }
        return arry;
    }

    public void debugData(ArrayList<byte[]> data) {
        StringBuilder sb = new StringBuilder();
        for (byte[] arry : data) {
            for (byte b : arry) {
                sb.append(String.format("%02X,", 0xff & b));
            }

            sb.append("\n");
        }
        Log.i("debug_push_data", sb.toString());

    }
}
