package obronix.common.ylesmart.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

import obronix.common.bledevice.bean.SportTarget;

/**
 * 本类用于保存运动目标和身体数据
 */
public class SharePreferenceSportTarget {

    /**
     * Returns the stored value, or new SportTarget() when nothing is stored or deserialization fails.
     */
    public static SportTarget readShareMember(Context context) {
        SportTarget member = new SportTarget();
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        String productBase64 = sharedPreferences.getString("sportTarget", "");
        if (TextUtils.isEmpty(productBase64) || productBase64.equalsIgnoreCase("rO0ABXA=")) {
            return member;
        }

        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);

        try {
            ObjectInputStream bis = new ObjectInputStream(bais);

            try {
                member = (SportTarget) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return member;
    }

    public static void saveShareMember(Context context, SportTarget member) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(member);
            String productBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sportTarget", productBase64);
            editor.commit();
            Log.e("taa", "保存成功---sportTarget");
        } catch (IOException e) {
            Log.e("taa", "保存失败");
            e.printStackTrace();
        }
    }

    public static void clearAll(Context context) {
        saveShareMember(context, null);
    }
}
