package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

import obronix.common.bledevice.bean.ClockAlarm;

/**
 * 本类用于保存闹钟
 */
public class SharePreferenceClockAlarm {

    public static void saveShareMember(Context context, ArrayList<ClockAlarm> member) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(member);
            String productBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("clockAlarm", productBase64);
            editor.commit();
            Log.e("taa", "保存成功---clockAlarm");
        } catch (IOException e) {
            Log.e("taa", "保存失败");
            e.printStackTrace();
        }
    }
}
