/*
 * Stores one LoginInfo in a private preferences file under the key login, as Base64 text of its
 * Java-serialized bytes, and reads it back the same way. clearAll writes a serialized null in its
 * place rather than removing the key.
 */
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

import obronix.common.bledevice.bean.LoginInfo;

/**
 * 本类用于关于用户登录信息
 *
 */


public class SharePreferenceLogin {

    public static LoginInfo readShareMember(Context context) {
        LoginInfo member = new LoginInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        String objectBase64 = sharedPreferences.getString("login", "");
        // A missing key, or a value equal to this fixed Base64 constant (ignoring case), returns a
        // new empty LoginInfo instead of trying to deserialize.
        if (TextUtils.isEmpty(objectBase64) || objectBase64.equalsIgnoreCase("rO0ABXA=")) {
            Log.e("taa", "出现了空值");
            return member;
        }

        byte[] objectBytes = Base64.decodeBase64(objectBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);

        // Stream, decoding and class-loading failures are only printed, so the caller then gets
        // the empty LoginInfo created above.
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);

            try {
                member = (LoginInfo) ois.readObject();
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

    /**
     * Serializes the member into memory, Base64-encodes the bytes and commits them synchronously.
     * An IOException, such as one thrown for an object that cannot be serialized, is logged and
     * leaves the stored value unchanged.
     */
    public static void saveShareMember(Context context, LoginInfo member) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();


        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(member);
            Log.e("taa", "保存进行");
            String objectBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("login", objectBase64);
            editor.commit();
            Log.e("taa", "保存成功---login");
        } catch (IOException e) {
            Log.e("taa", "保存失败");
            e.printStackTrace();
        }
    }

    //退出
    public static void clearAll(Context context) {

        // writeObject records a null reference for null, so the key keeps a value.
        saveShareMember(context, null);

    }
}
