/*
 * Thin wrappers over private SharedPreferences files chosen by spName. Ints and strings are stored
 * directly, while objects are Java-serialized and Base64-encoded so they fit in a string entry,
 * which getObjectSpParams decodes again. Every write uses apply, so it reaches disk
 * asynchronously.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 读写。对象用 Java 序列化后以 Base64 文字保存，所以必须是 Serializable。
 */
public class FrameSharePreferenceUtil {

    private static SharedPreferences getSp(Context context, String spName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void saveToSp(Context context, String spName, String key, int value) {
        getSp(context, spName).edit().putInt(key, value).apply();
    }

    /**
     * 没有保存过时为 0
     */
    public static int getIntTosp(Context context, String spName, String key) {
        return getSp(context, spName).getInt(key, 0);
    }

    public static void saveStringToSp(Context context, String spName, String key, String value) {
        getSp(context, spName).edit().putString(key, value).apply();
    }

    /**
     * 保存一个可序列化的对象；value 为 null 时删除该项
     */
    public static void saveObjectToSp(Context context, String spName, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context, spName).edit();
        if (value == null) {
            // Removing the key makes getObjectSpParams return null for it, the same as if nothing
            // had ever been saved.
            editor.remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // The stream is closed before toByteArray so that all buffered object data has reached
            // bos.
            oos.close();
            // NO_WRAP keeps the Base64 text on one line, and getObjectSpParams decodes with the
            // same flag.
            editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A value that is not Serializable fails inside writeObject; nothing is written, so
            // any older value stays.
            e.printStackTrace();
        }
    }

    /**
     * 读取 saveObjectToSp 保存的对象；没有保存过或读取失败时为 null
     */
    public static Object getObjectSpParams(Context context, String spName, String key) {
        String str = getSp(context, spName).getString(key, null);
        // An empty string, such as one stored by saveStringToSp under the same key, is treated as
        // absent.
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // Bad Base64, a changed class or text not written by saveObjectToSp all end here and
            // give null.
            e.printStackTrace();
            return null;
        }
    }
}
