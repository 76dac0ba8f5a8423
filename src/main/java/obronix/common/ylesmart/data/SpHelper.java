/*
 * Reads and writes small app settings in private SharedPreferences files, one file per topic: a
 * first-run flag, a background index, three HRV strings, an AF value and the chosen country code.
 * Every method uses the static context set by init, so init must run before any other call, or
 * that call fails with a NullPointerException. Writes use commit, which saves synchronously on the
 * calling thread, and its boolean result is ignored.
 */
package obronix.common.ylesmart.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import obronix.common.ylesmart.user.CountryCode;

public class SpHelper {

    private static Context _context;

    private static SpHelper helper = new SpHelper();

    public static void init(Context context) {
        SpHelper._context = context;
    }

    private SpHelper() {
    }

    public static SpHelper getHelper() {
        return helper;
    }

    public boolean isFirstRunApp() {
        SharedPreferences preferences = _context.getSharedPreferences("sys_cfg", Context.MODE_PRIVATE);
        // Defaults to true, so it reports a first run until hasRunApp has stored false.
        return preferences.getBoolean("isfirst", true);
    }

    public void hasRunApp() {
        SharedPreferences preferences = _context.getSharedPreferences("sys_cfg", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isfirst", false).commit();
    }

    public void saveBGIndex(int index) {
        Log.e("debug_", "save_index===>" + index);
        SharedPreferences preferences = _context.getSharedPreferences("bg_cfg", Context.MODE_PRIVATE);
        preferences.edit().putInt("index", index).commit();
    }

    public int getBGIndex() {
        SharedPreferences preferences = _context.getSharedPreferences("bg_cfg", Context.MODE_PRIVATE);
        return preferences.getInt("index", 0);
    }

    public void saveHRV(String[] items) {
        Log.e("debug_", "save_index===>" + items);
        SharedPreferences preferences = _context.getSharedPreferences("hrv_cfg", Context.MODE_PRIVATE);
        // items needs at least three elements, or indexing throws; any extra elements are not
        // saved.
        preferences.edit().putString("item1", items[0]).putString("item2", items[1]).putString("item3", items[2]).commit();
    }

    public String[] getHRV() {
        String[] result = new String[3];
        SharedPreferences preferences = _context.getSharedPreferences("hrv_cfg", Context.MODE_PRIVATE);
        // Keys that were never saved read back as empty strings.
        result[0] = preferences.getString("item1", "");
        result[1] = preferences.getString("item2", "");
        result[2] = preferences.getString("item3", "");
        return result;
    }

    public void saveAF(String value) {
        Log.e("debug_", "save_index===>" + value);
        SharedPreferences preferences = _context.getSharedPreferences("af_cfg", Context.MODE_PRIVATE);
        preferences.edit().putString("value", value).commit();
    }

    public String getAF() {
        SharedPreferences preferences = _context.getSharedPreferences("af_cfg", Context.MODE_PRIVATE);
        return  preferences.getString("value", "");
    }

    public CountryCode getCode() {
        SharedPreferences preferences = _context.getSharedPreferences("user_country", Context.MODE_PRIVATE);
        // The constructor's code is overwritten just after by the stored code, which also defaults
        // to "86".
        CountryCode countryCode =  new CountryCode("86");
        countryCode.name =  preferences.getString("name", "Chain");
        countryCode.code =  preferences.getString("code", "86");
        return countryCode;
    }

    public void saveCode(CountryCode code) {
        SharedPreferences preferences = _context.getSharedPreferences("user_country", Context.MODE_PRIVATE);
        preferences.edit().putString("code", code.code).putString("name", code.name).commit();
    }
}
