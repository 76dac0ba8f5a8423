/*
 * Holds a firmware version number and, when it is read from the server, its download address. The
 * device form parses the raw reply as a decimal integer, so a non-numeric reply throws
 * NumberFormatException and downUrl stays null.
 */
package obronix.common.ylesmart.user.setting.ota;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件
 */
public class Firmware {
    public int version = 0;
    public String downUrl ;

    public static Firmware parserFromDevice(String str){
        Firmware firmware = new Firmware();
        firmware.version = Integer.valueOf(str);
        return firmware;
    }

    public static Firmware parserFromDevice(byte[] bb){
        // The bytes are turned into text with the platform default charset before parsing.
        return parserFromDevice(new String(bb));
    }

    public static Firmware parserFromNet(JSONObject jsonObject) throws JSONException {
        Firmware firmware = new Firmware();
        // Both keys must be present, or getInt and getString throw JSONException.
        firmware.version = jsonObject.getInt("version");
        firmware.downUrl = jsonObject.getString("download_url");
        return firmware;
    }

    @Override
    public String toString() {
        return "Firmware{" +
                "version=" + version +
                ", downUrl='" + downUrl + '\'' +
                '}';
    }
}
