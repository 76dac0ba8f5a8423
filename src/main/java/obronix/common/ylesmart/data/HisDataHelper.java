/*
 * Stores blood-pressure readings and paired heart-rate/oxygen readings in the SQLite tables that
 * SQLer creates, and reads them back. One instance is built eagerly and keeps a single writable
 * database that every call shares. Before inserting, each add method looks for a row with the same
 * date text and inserts only when none is found, so the date serves as the de-duplication key.
 * Query methods step through a cursor ordered by date descending. Some hand the whole list to a
 * DataCallback synchronously, and the others return just the first row.
 */
package obronix.common.ylesmart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import obronix.common.bledevice.bean.BloodData;
import obronix.common.bledevice.bean.OxData;
import obronix.common.bledevice.bean.RateData;
import obronix.common.bledevice.bean.RateOxData;
import obronix.common.ylesmart.App;

public class HisDataHelper {
    /**
     * Built when the class is first touched, so App.getApp() must already return a usable Context
     * by then, because the constructor opens the database at that moment.
     */
    private static HisDataHelper helper = new HisDataHelper();

    private SQLiteDatabase database;

    private HisDataHelper() {
        SQLer sqLer = SQLer.getSQLer(App.getApp());
        // On first open, getWritableDatabase creates the file or runs SQLer's onCreate/onUpgrade,
        // so the schema is in place before any method below runs.
        database = sqLer.getWritableDatabase();
    }

    public static HisDataHelper getHelper() {
        return helper;
    }

    public void addBloodData(BloodData data, boolean isAddHis) {
        // A stored row with an equal date blocks the insert entirely, so a later reading with the
        // same date is dropped rather than replacing the earlier one.
        if (!hasAddBlood(data.date)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("diastole", data.diastole);
            contentValues.put("shrink", data.shrink);
            contentValues.put("date", data.date);
            if (isAddHis) {
                //历史数据
                database.insert("tab_blood_his_sync", null, contentValues);
            } else {
                //同步数据
                database.insert("tab_blood_his_sync", null, contentValues);
            }
        }
    }

    public void addRateOxData(RateOxData rateOxData) {
        // Uses the same date-based de-duplication against the rate/oxygen table; only the two data
        // strings and the date are stored, and userId stays null.
        if (!hasAddRateOx(rateOxData.date)) {
            ContentValues contentValues = new ContentValues();
            Log.e("debug_rate", rateOxData.rateData.data);
            Log.e("debug_ox", rateOxData.oxData.data);
            Log.e("debug_date", rateOxData.date);

            contentValues.put("rateData", rateOxData.rateData.data);
            contentValues.put("oxData", rateOxData.oxData.data);
            contentValues.put("date", rateOxData.date);
            //历史数据
            database.insert("tab_rateox_his_sync", null, contentValues);
        }
    }

    private boolean hasAddBlood(String date) {
        String sql = "select date from tab_blood_his_sync where date = ?";
        // String.valueOf leaves a non-null date unchanged but turns a null date into the text
        // "null".
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(date)});
        // The body runs at most once, since any first row means a match, and the cursor is closed
        // on both exits.
        while (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    private boolean hasAddRate(String date) {
        String sql = "select date from tab_rateox_his_sync where date = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(date)});
        while (cursor.moveToNext()) {
            return true;
        }
        return false;
    }

    private boolean hasAddRateOx(String date) {
        String sql = "select date from tab_rateox_his_sync where date = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(date)});
        while (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public void queryBlood(DataCallback<BloodData> dataCallback) {
        String sql = "select diastole,shrink,date from tab_blood_his_sync order by date desc ";
        ArrayList<BloodData> data = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // The column order diastole, shrink, date matches the select list and is passed to the
            // BloodData constructor in that order.
            BloodData bloodData = new BloodData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            data.add(bloodData);
        }
        cursor.close();
        // An empty table yields an empty list, not null, and without a callback the rows are read
        // and then discarded.
        if (dataCallback != null) {
            dataCallback.onDateQuery(data);
        }
    }

    public void queryRateOx(DataCallback<RateOxData> dataCallback) {
        // A NULL column makes its comparison unknown rather than true, so a row survives only when
        // at least one column holds non-empty text; for example, rateData '' with oxData '98' is
        // kept, while both '' is dropped.
        String sql = "select rateData,oxData,date from tab_rateox_his_sync where rateData !='' or oxData !=''  order by date desc";
        ArrayList<RateOxData> result = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Log.e("debug_data", cursor.getString(0));
            // The row's single date string goes to the rate part, the oxygen part and the pair
            // alike.
            result.add(new RateOxData(new RateData(cursor.getString(0), cursor.getString(2)), new OxData(cursor.getString(1), cursor.getString(2)), cursor.getString(2)));
        }
        cursor.close();
        if (dataCallback != null) {
            dataCallback.onDateQuery(result);
        }
    }

    /**
     * Newest heart-rate/oxygen date as text, or "" when the table is empty.
     */
    public String getLastTimeForRate() {
        // The descending order makes the first row the largest date, and only that row is read.
        String sql = "select date from tab_rateox_his_sync order by date desc";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Log.e("debug_rate", "" + cursor.getString(0));
            return cursor.getString(0);
        }
        return "";
    }

    public String getLastTimeForBlood() {
        String sql = "select date from tab_blood_his_sync order by date desc";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            return cursor.getString(0);
        }
        return "";
    }

    public String getLastTimeRate() {
        // Rows whose rateData is NULL or empty are skipped, so this returns the newest real rate
        // text even when later rows hold only oxygen.
        String sql = "select rateData from tab_rateox_his_sync where rateData !='' order by date desc";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String rate = cursor.getString(0);
            cursor.close();
            return rate;
        }
        return "";
    }

    public String[] getLastTimeBlood() {
        //有效数据
        String sql = "select diastole,shrink from tab_blood_his_sync where diastole !='' order by date desc";
        Cursor cursor = database.rawQuery(sql, null);
        Log.e("debug_sql_blood", sql);
        // Stays {null, null} when no row has a non-empty diastole, so callers get two nulls rather
        // than empty strings.
        String[] result = new String[2];
        while (cursor.moveToNext()) {
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
            Log.e("debug_blood_data", result[0] + result[1]);
            cursor.close();
            return result;
        }
        return result;
    }

    public long queryRateSyncLastDate() {
        // Reads tab_rate_his_sync, not the rate/oxygen table the other methods use; no method here
        // inserts into it, and an empty table gives 0.
        String sql = "select date from tab_rate_his_sync order by date desc ";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            return cursor.getLong(0);
        }
        return 0;
    }

    public long queryBloodSyncLastDate() {
        String sql = "select date from tab_blood_his_sync order by date desc ";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // getLong reads the date column as a number, and an empty table gives 0.
            return cursor.getLong(0);
        }
        return 0;
    }

    /**
     * Receives the complete list in one call, on the thread that ran the query.
     */
    public interface DataCallback<T> {
        void onDateQuery(ArrayList<T> data);
    }
}
