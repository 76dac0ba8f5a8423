/*
 * Serializes an object with Java serialization, Base64-encodes the bytes and keeps the text under
 * a key in one private preferences file; read reverses those steps. Each key must always hold the
 * same type, because callers cast whatever read returns.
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

import org.apache.commons.codec.binary.Base64;

/**
 * SharePreferenceLogin's way of keeping a bean, for the other SharePreference classes: each bean
 * under its own key of the same file, as Base64 of the serialized object.
 */
class ShareStore {

    /**
     * Returns the object stored under key, or null when nothing (or null) is stored or
     * deserialization fails.
     */
    static Object read(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        String objectBase64 = sharedPreferences.getString(key, "");
        // A missing key reads as the empty default; the fixed string, compared ignoring case, is
        // also returned as null without deserializing.
        if (TextUtils.isEmpty(objectBase64) || objectBase64.equalsIgnoreCase("rO0ABXA=")) {
            return null;
        }
        byte[] objectBytes = Base64.decodeBase64(objectBase64.getBytes());
        try {
            return new ObjectInputStream(new ByteArrayInputStream(objectBytes)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void save(Context context, String key, Object member) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obronix.common.ylesmart_xml", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // null is written like any other value; a member that is not Serializable throws an
            // IOException here, so nothing is saved and only a log line results.
            oos.writeObject(member);
            String objectBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, objectBase64);
            // commit writes synchronously, so a read right after this sees the new value.
            editor.commit();
            Log.e("taa", "保存成功---" + key);
        } catch (IOException e) {
            Log.e("taa", "保存失败");
            e.printStackTrace();
        }
    }
}
