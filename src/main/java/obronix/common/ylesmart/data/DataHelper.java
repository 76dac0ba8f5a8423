/*
 * Wraps one writable SQLite database shared by the whole app. It upserts one daily activity row
 * per user and day into tab_run_data (live readings) or tab_run_data_sync (synced history). It
 * also answers the chart, summary and sleep queries. The week, month and three-month analyses read
 * the sync table and fill days that have no row with zero. They pass a value array to the
 * registered DataCallback, then call avgData, which sends the period averages through the same
 * callback. The daily summary goes to SportDataAnalsisCallback, and analysisTime reports to a
 * callback passed by the caller. Every query filters by NetUtil.userId() and matches days by the
 * yyyy-MM-dd text in the date column.
 */
package obronix.common.ylesmart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.analysis.views.XDataType;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.util.Common;

public class DataHelper {
    /**
     * The instance is created eagerly when the class loads, so App.getApp() must already be
     * available the first time DataHelper is touched.
     */
    private static DataHelper helper = new DataHelper();

    private SQLiteDatabase database;

    private DataHelper() {
        // Opened once and kept for the singleton's whole lifetime; no method closes it.
        database = SQLer.getSQLer(App.getApp()).getWritableDatabase();
    }

    public static DataHelper getHelper() {
        return helper;
    }

    /**
     * Upsert keyed by (day text, userId). A second call on the same day overwrites every column.
     * Example: calls with 1000 and then 1500 steps on one day leave a single row with 1500.
     */
    public void addDataOrUpdate(HealthData healthData, long dateTime) {
        ContentValues values = new ContentValues();
        values.put("speed", healthData.speed);
        values.put("sportState", healthData.sportState);
        values.put("totalStep", healthData.totalStep);
        values.put("totalDistance", healthData.totalDistance);
        values.put("totalCal", healthData.totalCal);
        values.put("sportTime", healthData.sportTime);
        values.put("deepSleepTime", healthData.deepSleepTime);
        values.put("lightSleepTime", healthData.lightSleepTime);
        values.put("rsetTime", healthData.rsetTime);
        values.put("rate", healthData.rate);
        values.put("blood", healthData.blood);
        values.put("userId", NetUtil.userId());
        // The day string is the match key for hasData and for the update's where clause. dateTime
        // keeps the exact millis of the latest write.
        values.put("date", yyyymmddSmp.format(dateTime));
        values.put("dateTime", dateTime);

        // The existence check runs before the write so each user has at most one row per day,
        // which the grouped queries depend on.
        if (!hasData(dateTime)) {
            database.insert(DBCfg.TAB_run_data, null, values);
        } else {
            database.update(DBCfg.TAB_run_data, values, "date=? and userId=?", new String[]{yyyymmddSmp.format(dateTime), String.valueOf(NetUtil.userId())});
        }
    }

    /**
     * The day text is embedded directly in the SQL and the user id is bound as a parameter. Any
     * matching row means the day exists.
     */
    private boolean hasData(long date) {
        String sqlstr = String.format("select date from %s where date ='%s' and userId=?", DBCfg.TAB_run_data, yyyymmddSmp.format(date));
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        Log.i("debug_sql", sqlstr);
        if (cursor.moveToNext()) {
            // 已存在数据
            return true;
        }
        return false;
    }

    /**
     * Same check as hasData, against the sync table. The cursor is closed before returning.
     */
    private boolean hasSyncData(long date) {
        String sqlstr = String.format("select date from %s where date ='%s' and userId=?", DBCfg.TAB_run_data_sync, yyyymmddSmp.format(date));
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        Log.i("debug_sql", sqlstr);
        boolean has = false;
        if (cursor.moveToNext()) {
            // 已存在数据
            has = true;
        }
        cursor.close();
        return has;
    }


    /**
     * Produces the day keys stored in rows and the keys the analysis maps are looked up by. Both
     * sides must use this one pattern or lookups miss.
     */
    public final static SimpleDateFormat yyyymmddSmp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Formats the day bounds that are embedded in the SQL range conditions.
     */
    SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd");

    private DataCallback dataCallback = null;
    private SportDataAnalsisCallback sportDataAnalsisCallback = null;

    /**
     * 统计一周的数据
     *
     * @param dateArray 周时间数组
     * @param yDataType y轴数据类型
     */
    public void analysisWeekData(long[] dateArray, YDataType yDataType) {
        // Picks which column is aliased as y: distance, calories, sport time or, by default,
        // steps.
        String selectSrt = getSelectString(yDataType);

        String groupBy = " group by week order by week";
        //查询一周的所有数据，并按照天的日期分组
        String whereStr = " from " + DBCfg.TAB_run_data_sync + "  where date(date) >= date('" + smp.format(dateArray[0]) + "') " +
                " and date(date) <= date('" + smp.format(dateArray[6]) + "') and userId = ? ";
        // The result has one row per day in the range: the day text as week and its y value.
        // Grouping by day is safe because the upsert keeps one row per day.
        String sqlstr = String.format("%s%s", "select date(date) as week," + selectSrt, whereStr + groupBy);

        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        Log.e("分析周数据 debug_sql", sqlstr);
        HashMap<String, Integer> weekData = new HashMap<>();
        // Seeds all seven days with 0 so days without a row still have an entry. Without this,
        // weekData.get would return null and unboxing it into the int array would throw.
        for (int i = 0; i < 7; i++) {
            weekData.put(yyyymmddSmp.format(dateArray[i]), 0);
        }

        while (cursor.moveToNext()) {
            // date(date) returns yyyy-MM-dd text, matching the seeded keys, so rows overwrite
            // seeds. A null y value makes Integer.valueOf throw.
            weekData.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
        }

        // dateArray must hold at least seven entries, with index 0 as the first day and index 6 as
        // the last. Example: if only the second and fifth days have rows, mResult is zero except
        // at indices 1 and 4.
        int[] mResult = new int[7];
        for (int i = 0; i < 7; i++) {
            mResult[i] = weekData.get(yyyymmddSmp.format(dateArray[i]));
        }
        if (dataCallback != null) {
            dataCallback.onDataAnalysis(mResult, XDataType.X_WEEK, yDataType);
        }
        cursor.close();
        // The averages cover the same seven days and are delivered after the chart values.
        avgData(XDataType.X_WEEK, dateArray, 0, 0);
    }

    /**
     * 统计一个月的数据
     *
     * @param year  年份
     * @param month 月份
     */
    public void analysisMonthData(int year, int month, YDataType yDataType) {
        // dayOfMonth sets both the range end and the array length. Index i holds day i + 1, so
        // with 30 days the slots run from day 1 to day 30.
        int dayOfMonth = Common.getdayOfMonth(year, month);
        String selectSrt = getSelectString(yDataType);
        String groupBy = " group by week order by week";
        // month is formatted as a 1-based, zero-padded number to match the stored yyyy-MM-dd text.
        String whereStr = " from " + DBCfg.TAB_run_data_sync + "  where date(date) >= date('" + String.format("%d-%02d-01", year, month) + "') " +
                " and date(date) <= date('" + String.format("%d-%02d-%02d", year, month, dayOfMonth) + "') and userId = ? ";
        String sqlstr = String.format("%s%s", "select date(date) as week ," + selectSrt, whereStr + groupBy);
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        Log.e("分析月数据 debug_sql", sqlstr);
        HashMap<String, Integer> monthData = new HashMap<>();
        // Seeds every day of the month with 0 so the read loop below never unboxes a null.
        for (int i = 0; i < dayOfMonth; i++) {
            monthData.put(String.format("%d-%02d-%02d", year, month, i + 1), 0);
        }

        while (cursor.moveToNext()) {
            monthData.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
        }

        int[] mResult = new int[dayOfMonth];
        for (int i = 0; i < dayOfMonth; i++) {
            mResult[i] = monthData.get(String.format("%d-%02d-%02d", year, month, i + 1));
            Log.e("debug_week_data:", String.format("%d-%02d-%02d", year, month, i + 1) + ">_____<" + mResult[i]);
        }
        if (dataCallback != null) {
            dataCallback.onDataAnalysis(mResult, XDataType.X_MONTH, yDataType);
        }
        // The month branch of avgData rebuilds its range from year and month, so no date array is
        // passed.
        avgData(XDataType.X_MONTH, null, year, month);
    }

    /**
     * 查询近3个月的数据
     *
     * @param year  年
     * @param month 月
     */
    public void analysis3MonthData(int year, int month, YDataType yDataType) {
        // The range runs from day 1 of month to the last day of month + 2.
        int dayOfMonth = Common.getdayOfMonth(year, month + 2);
        String selectSrt = getSelectString(yDataType);
        String groupBy = " group by week order by week";
        String whereStr = " from " + DBCfg.TAB_run_data_sync + "  where date(date) >= date('" + String.format("%d-%02d-01", year, month) + "') " +
                " and date(date) <= date('" + String.format("%d-%02d-%02d", year, month + 2, dayOfMonth) + "') and userId = ? ";
        String sqlstr = String.format("%s%s", "select date(date) as week ," + selectSrt, whereStr + groupBy);
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        Log.e("分析3个月的数据 debug_sql", sqlstr);
        HashMap<String, Integer> monthData = new HashMap<>();
        // Seeds 31 days for each of the three months whatever their real length, so the bucket
        // sums can read indices 0 to 30. Days past a month's end stay 0 because no row carries
        // that text.
        for (int i = 0; i < 31; i++) {
            monthData.put(String.format("%d-%02d-%02d", year, month, i + 1), 0);
        }
        for (int i = 0; i < 31; i++) {
            monthData.put(String.format("%d-%02d-%02d", year, month + 1, i + 1), 0);
        }
        for (int i = 0; i < 31; i++) {
            monthData.put(String.format("%d-%02d-%02d", year, month + 2, i + 1), 0);
        }

        while (cursor.moveToNext()) {
            monthData.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
        }

        // Twelve buckets, four per month (days 1-7, 8-15, 16-23, 24-31), filled in month order.
        int[] mResult = new int[12];

        // Reused as scratch space for each of the three months in turn; index i holds day i + 1.
        int[] mTempResult = new int[31];
        for (int i = 0; i < 31; i++) {
            mTempResult[i] = monthData.get(String.format("%d-%02d-%02d", year, month, i + 1));
        }
        // Example: if days 3 and 10 of the first month hold 500 and 700 steps, mResult[0] is 500
        // and mResult[1] is 700.
        mResult[0] = sumWithArray(mTempResult, 0, 7);
        mResult[1] = sumWithArray(mTempResult, 7, 15);
        mResult[2] = sumWithArray(mTempResult, 15, 23);
        mResult[3] = sumWithArray(mTempResult, 23, 31);

        // Overwrites the whole scratch array with the second month, so nothing from the first
        // month carries over.
        for (int i = 0; i < 31; i++) {
            mTempResult[i] = monthData.get(String.format("%d-%02d-%02d", year, month + 1, i + 1));
        }
        mResult[4] = sumWithArray(mTempResult, 0, 7);
        mResult[5] = sumWithArray(mTempResult, 7, 15);
        mResult[6] = sumWithArray(mTempResult, 15, 23);
        mResult[7] = sumWithArray(mTempResult, 23, 31);

        for (int i = 0; i < 31; i++) {
            mTempResult[i] = monthData.get(String.format("%d-%02d-%02d", year, month + 2, i + 1));
        }
        mResult[8] = sumWithArray(mTempResult, 0, 7);
        mResult[9] = sumWithArray(mTempResult, 7, 15);
        mResult[10] = sumWithArray(mTempResult, 15, 23);
        mResult[11] = sumWithArray(mTempResult, 23, 31);
        cursor.close();


        if (dataCallback != null) {
            dataCallback.onDataAnalysis(mResult, XDataType.X_3MONTH, yDataType);
        }
        // The averages cover the same three months and are delivered after the twelve chart
        // values.
        avgData(XDataType.X_3MONTH, null, year, month);
    }

    /**
     * Today's figures come from tab_run_data and any other day from the sync table. If the day has
     * no row, the four values stay 0. The callback gets the multi-day step total first, then
     * steps, sport time, distance, calories and the queried time.
     */
    public void queryDateData(long time, int sportHisDay) {
        String whereStr = "  where date(date) = date('" + smp.format(time) + "') and userId = ?";
        String querySql = "select totalStep as totalStep, sportTime as sportTime,totalDistance as totalDistance,totalCal as totalCal ";
        String sqlstr = querySql + "from " + (Common.yyyymmddSmp.format(time).equals(Common.yyyymmddSmp.format(System.currentTimeMillis())) ?
                DBCfg.TAB_run_data : DBCfg.TAB_run_data_sync) + whereStr;
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});

        int[] result = new int[4];
        if (cursor.moveToNext()) {
            // A null column gives a null string, which TextUtils.isEmpty treats as empty, so it
            // becomes 0.
            result[0] = TextUtils.isEmpty(cursor.getString(0)) ? 0 : Integer.valueOf(cursor.getString(0));
            result[1] = TextUtils.isEmpty(cursor.getString(1)) ? 0 : Integer.valueOf(cursor.getString(1));
            result[2] = TextUtils.isEmpty(cursor.getString(2)) ? 0 : Integer.valueOf(cursor.getString(2));
            result[3] = TextUtils.isEmpty(cursor.getString(3)) ? 0 : Integer.valueOf(cursor.getString(3));
        }
        if (null != sportDataAnalsisCallback) {
            sportDataAnalsisCallback.onSportDataAnalysis(getSumSportStep(time, sportHisDay), result[0], result[1], result[2],
                    result[3], time);
        }
    }

    /**
     * Sums totalStep in tab_run_data from sportHisDay days before time up to time, with both ends
     * inclusive. Example: sportHisDay 6 subtracts 518,400,000 ms, so the range covers seven days.
     * SUM returns null when no rows match, which becomes 0.
     */
    private int getSumSportStep(long time, int sportHisDay) {
        String sql = "select sum(totalStep) as totalStep from " + DBCfg.TAB_run_data + "  where date(date) <= date('" + smp.format(time) + "') and date(date) >=date('" + smp.format(time - sportHisDay * 60 * 60 * 24 * 1000) + "') and userId = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(NetUtil.userId())});
        int total = 0;
        if (cursor.moveToNext()) {
            total = TextUtils.isEmpty(cursor.getString(0)) ? 0 : Integer.valueOf(cursor.getString(0));
        }
        return total;
    }

    /**
     * The end index is exclusive. Example: start 7 and end 15 add indices 7 to 14, which are days
     * 8 to 15.
     */
    private int sumWithArray(int[] arr, int start, int end) {
        int s = 0;
        for (int i = start; i < end; i++) {
            s += arr[i];
        }
        return s;
    }


    /**
     * 计算平均数据
     *
     * @param type     x轴数据类型
     * @param dateData 周时间数组
     * @param year     年
     * @param month    月
     */
    public void avgData(XDataType type, long[] dateData, int year, int month) {
        // Sums all four measures over the chosen range. The averages are derived from these totals
        // after the query.
        String querySql = "select sum(totalStep) as totalStep, sum(sportTime) as sportTime,sum(totalDistance) as totalDistance,sum(totalCal) as totalCal ";
        String whereStr = "";
        // X_WEEK needs dateData[0] and dateData[6]. The month cases use only year and month.
        switch (type) {
            case X_WEEK:
                whereStr = " where date(date) >= date('" + smp.format(dateData[0]) + "') " +
                        " and date(date) <= date('" + smp.format(dateData[6]) + "')";
                break;
            case X_MONTH:
                int dayOfMonth = Common.getdayOfMonth(year, month);
                whereStr = " where date(date) >= date('" + String.format("%d-%02d-01", year, month) + "') " +
                        " and date(date) <= date('" + String.format("%d-%02d-%02d", year, month, dayOfMonth) + "')";
                break;
            case X_3MONTH:
                whereStr = "  where date(date) >= date('" + String.format("%d-%02d-01", year, month) + "') " +
                        " and date(date) <= date('" + String.format("%d-%02d-31", year, month + 2) + "')";
                break;
        }
        // Every branch's whereStr begins with " where", so the user filter is appended with "
        // and".
        String sqlstr = querySql + " from " + DBCfg.TAB_run_data_sync + whereStr + " and userId = ?";
        Cursor cursor = database.rawQuery(sqlstr, new String[]{String.valueOf(NetUtil.userId())});
        int[] avgArr = new int[4];
        if (cursor.moveToNext()) {
            for (int i = 0; i < 4; i++) {
                String temp = cursor.getString(i);
                // SUM may come back as real-number text, so it is parsed as a Float and truncated.
                // Null or empty (no rows) becomes 0.
                avgArr[i] = TextUtils.isEmpty(temp) ? 0 : Float.valueOf(temp).intValue();
            }
        }
        cursor.close();

        // Divides by fixed day counts (7, 30 or 90), not by the number of days that have rows, and
        // integer division truncates. Example: 20,000 steps in a week gives 2857.
        switch (type) {
            case X_WEEK:
                for (int i = 0; i < 4; i++) {
                    avgArr[i] /= 7;
                }
                break;
            case X_MONTH:
                for (int i = 0; i < 4; i++) {
                    avgArr[i] /= 30;
                }
                break;
            case X_3MONTH:
                for (int i = 0; i < 4; i++) {
                    avgArr[i] /= 90;
                }
                break;
        }
        if (null != dataCallback) {
            // The arguments follow the query's column order: steps, time, distance, calories.
            dataCallback.onAvgAnalysis(avgArr[0], avgArr[1], avgArr[2], avgArr[3]);
        }
    }


    /**
     * Any type other than distance, kcal or runtime falls back to steps.
     */
    private static String getSelectString(YDataType yDataType) {
        String selectSrt;
        switch (yDataType) {
            case Y_DISTANCE:
                selectSrt = "totalDistance as y";
                break;
            case Y_KCAL:
                selectSrt = "totalCal as y";
                break;
            case Y_RUNTIME:
                selectSrt = "sportTime as y";
                break;
            default:
                selectSrt = "totalStep as y";
                break;
        }
        return selectSrt;
    }

    /**
     * There is a single slot, so registering replaces the previous callback. Passing null stops
     * delivery.
     */
    public void registerDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Also a single slot; queryDateData skips the call while it is null.
     */
    public void registerSportdataAnalysisCallback(SportDataAnalsisCallback sportDataAnalsisCallback) {
        this.sportDataAnalsisCallback = sportDataAnalsisCallback;
    }

    /**
     * Reads one day's sport, deep sleep, light sleep and rest times from the sync table. The loop
     * keeps the last row's values, and all four stay 0 when the day has no row.
     */
    public void analysisTime(long sleepDate, SleepAnalysisCallback sleepAnalysisCallback) {
        String sql = "select sportTime ,deepSleepTime,lightSleepTime,rsetTime  from " + DBCfg.TAB_run_data_sync + " where date(date) = date('" + yyyymmddSmp.format(sleepDate) + "') and userId = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(NetUtil.userId())});
        int[] result = new int[4];
        while (cursor.moveToNext()) {
            result[0] = TextUtils.isEmpty(cursor.getString(0)) ? 0 : Integer.valueOf(cursor.getString(0));
            result[1] = TextUtils.isEmpty(cursor.getString(1)) ? 0 : Integer.valueOf(cursor.getString(1));
            result[2] = TextUtils.isEmpty(cursor.getString(2)) ? 0 : Integer.valueOf(cursor.getString(2));
            result[3] = TextUtils.isEmpty(cursor.getString(3)) ? 0 : Integer.valueOf(cursor.getString(3));
        }
        if (sleepAnalysisCallback != null) {
            sleepAnalysisCallback.onTimeAnalysis(result[0], result[1], result[2], result[3]);
        }
    }

    /**
     * dateTime of the current user's latest-day sync row, or 0 when there is none. Zero-padded yyyy-MM-dd
     * text sorts chronologically.
     */
    public long querySportSyncLastDate() {
        long time = 0;
        String querySql = "select dateTime from " + DBCfg.TAB_run_data_sync + " where userId = ? order by date desc ";
        Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(NetUtil.userId())});
        if (cursor.moveToNext()) {
            Log.e("debug_sync_sport", "" + cursor.getLong(0));
            time = cursor.getLong(0);
        }
        return time;
    }

    /**
     * Returns tab_run_data rows for the current user, newest day first. The inclusive day range
     * applies only when both bounds are non-zero; otherwise every day is returned.
     */
    public ArrayList<HealthData> queryLocalAllAportData(long startTime, long endTime) {
        ArrayList<HealthData> datas = new ArrayList<>();

        String selectSql = "select speed,totalStep,totalDistance,totalCal,sportTime,deepSleepTime,lightSleepTime,rsetTime,dateTime ";

        String whereStr = " from " + DBCfg.TAB_run_data + " where userId = ? ";

        if (startTime != 0 && endTime != 0) {
            whereStr += String.format(" and %s ", getAreaString(startTime, endTime));
        }

        // Grouping by date collapses the result to one row per day.
        String selectString = selectSql + whereStr + " group by date order by date desc";

        Log.e("debug_sql", selectString);

        Cursor cursor = database.rawQuery(selectString, new String[]{String.valueOf(NetUtil.userId())});

        while (cursor.moveToNext()) {

            HealthData healthData = new HealthData();
            // sportState, rate and blood are not selected, so they keep the defaults of a new
            // HealthData.
            healthData.speed = cursor.getInt(0);
            healthData.totalStep = cursor.getInt(1);
            healthData.totalDistance = cursor.getInt(2);
            healthData.totalCal = cursor.getInt(3);
            healthData.sportTime = cursor.getInt(4);
            healthData.deepSleepTime = cursor.getInt(5);
            healthData.lightSleepTime = cursor.getInt(6);
            healthData.rsetTime = cursor.getInt(7);
            healthData.dateTime = cursor.getLong(8);

            datas.add(healthData);
        }
        return datas;

    }

    /**
     * Both bounds are inclusive and compared as yyyy-MM-dd day text, so the time of day in
     * startTime and endTime is ignored.
     */
    public static String getAreaString(long startTime, long endTime) {
        return "date(date) >= date('" + yyyymmddSmp.format(startTime) + "') " +
                " and date(date) <= date('" + yyyymmddSmp.format(endTime) + "')";
    }

    /**
     * Upserts in list order, one statement each. Two records for the same day leave the later
     * one's values.
     */
    public void addSyncData(ArrayList<HealthData> healthDatas) {
        for (HealthData h : healthDatas) {
            addSyncData(h);
        }
    }

    /**
     * Keyed by the record's own dateTime rather than a passed time. Otherwise it mirrors
     * addDataOrUpdate against the sync table.
     */
    public void addSyncData(HealthData healthData) {
        ContentValues values = new ContentValues();
        values.put("speed", healthData.speed);
        values.put("sportState", healthData.sportState);
        values.put("totalStep", healthData.totalStep);
        values.put("totalDistance", healthData.totalDistance);
        values.put("totalCal", healthData.totalCal);
        values.put("sportTime", healthData.sportTime);
        values.put("deepSleepTime", healthData.deepSleepTime);
        values.put("lightSleepTime", healthData.lightSleepTime);
        values.put("rsetTime", healthData.rsetTime);
        values.put("rate", healthData.rate);
        values.put("blood", healthData.blood);
        values.put("userId", NetUtil.userId());
        values.put("date", yyyymmddSmp.format(healthData.dateTime));
        values.put("dateTime", healthData.dateTime);

        if (!hasSyncData(healthData.dateTime)) {
            database.insert(DBCfg.TAB_run_data_sync, null, values);
        } else {
            database.update(DBCfg.TAB_run_data_sync, values, "date=? and userId=?", new String[]{yyyymmddSmp.format(healthData.dateTime), String.valueOf(NetUtil.userId())});
        }
    }
}
