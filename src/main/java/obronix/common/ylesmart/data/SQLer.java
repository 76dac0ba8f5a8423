/*
 * Opens the SQLite database file "data_db" through one shared SQLiteOpenHelper instance and
 * defines its schema. onCreate builds all seven tables of the current version at once. onUpgrade
 * instead matches the exact pair of stored and target version and creates only the tables the old
 * version lacked. As a result, every branch must end in the same set of tables that onCreate
 * produces. HisDataHelper obtains this helper and opens the database through it.
 */
package obronix.common.ylesmart.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The version_N constants used below come from DBCfg.
 */
class SQLer extends SQLiteOpenHelper implements DBCfg {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, a lower stored version gets onUpgrade, and a higher one reaches the default
     * onDowngrade, which throws.
     */
    static final int dbVersion = version_4;//数据库的版本号

    /**
     * Created lazily by getSQLer and never cleared, so every caller shares one helper.
     */
    private static SQLer sqLer = null;

    private SQLer(Context context, int dbVersion) {
        super(context, "data_db", null, dbVersion);
    }

    /**
     * The class-level lock makes concurrent first calls build only one instance; the Context from
     * the first call is kept, and later arguments are ignored.
     */
    public static SQLer getSQLer(Context context) {
        synchronized (SQLer.class) {
            if (sqLer == null) {
                sqLer = new SQLer(context, dbVersion);
            }
        }
        return sqLer;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("debug", "创建本地数据库流程=======>>>>");
        // tab_run_data is created only here and in no upgrade branch, so a version_1 database must
        // already contain it for the upgraded schema to match this one.
        db.execSQL("create table tab_run_data (id integer primary key autoincrement," +
                "sportState varchar not null," +
                "speed varchar ," +
                "totalStep interger ," +
                "totalDistance interger ," +
                "totalCal interger ," +
                "sportTime interger ," +
                "deepSleepTime interger ," +
                "lightSleepTime interger ," +
                "rsetTime interger ," +
                "rate interger ," +
                "blood interger ," +
                //TODO 用户ID
                "userId varchaer ," +
                "date interger ," +
                "dateTime integer not null)"
        );

        // These two unsynced history tables are the only ones the version_1 to version_2 branch
        // adds.
        db.execSQL("create table tab_rate_his(id integer primary key autoincrement," +
                //TODO 用户ID
                "userId varchar , " +
                "data varchar ," +
                "date integer not null)"
        );

        db.execSQL("create table tab_blood_his(id integer primary key autoincrement," +
                //TODO 用户ID
                "userId varchar , " +
                "diastole varchar ," +
                "shrink varchar ," +
                "date integer not null)"
        );

        // Each sync table repeats the columns of its plain counterpart exactly; tab_run_data_sync
        // equals tab_run_data.
        db.execSQL("create table tab_run_data_sync (id integer primary key autoincrement," +
                "sportState varchar not null," +
                "speed varchar ," +
                "totalStep interger ," +
                "totalDistance interger ," +
                "totalCal interger ," +
                "sportTime interger ," +
                "deepSleepTime interger ," +
                "lightSleepTime interger ," +
                "rsetTime interger ," +
                "rate interger ," +
                "blood interger ," +
                //TODO 用户ID
                "userId varchaer ," +
                "date interger ," +
                "dateTime integer not null)"
        );

        // The date column in every history table is not null, so an insert without a date fails;
        // autoincrement ids are never reused, even after rows are deleted.
        db.execSQL("create table tab_rate_his_sync(id integer primary key autoincrement," +
                //TODO 用户ID
                "userId varchar , " +
                "data varchar ," +
                "date integer not null)"
        );

        // HisDataHelper reads and writes this table; because date has integer affinity, a date
        // written as numeric text is stored as an integer, which HisDataHelper sorts on and reads
        // back with getLong.
        db.execSQL("create table tab_blood_his_sync(id integer primary key autoincrement," +
                //TODO 用户ID
                "userId varchar , " +
                "diastole varchar ," +
                "shrink varchar ," +
                "date integer not null)"
        );

        // Holds paired rate and oxygen text per date, and it is the only table the version_3 to
        // version_4 branch adds.
        db.execSQL("create table tab_rateox_his_sync(id integer primary key autoincrement," +
                //TODO 用户ID
                "userId varchar , " +
                "rateData varchar ," +
                "oxData varchar ," +
                "date integer not null)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("debug", "更新本地数据库流程=======>>>>" + newVersion);

        // Plain create table fails when the name already exists; the helper runs this method
        // inside a transaction, so one failure rolls back the whole branch and keeps the old
        // version.
        if (oldVersion == version_1 && newVersion == version_2) {
            db.execSQL("create table tab_rate_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );
        } else if (oldVersion == version_1 && newVersion == version_3) {

            // From version_1 to version_3 the branch creates five tables: the two history tables
            // plus the run, rate and blood sync tables.
            db.execSQL("create table tab_rate_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_run_data_sync (id integer primary key autoincrement," +
                    "sportState varchar not null," +
                    "speed varchar ," +
                    "totalStep interger ," +
                    "totalDistance interger ," +
                    "totalCal interger ," +
                    "sportTime interger ," +
                    "deepSleepTime interger ," +
                    "lightSleepTime interger ," +
                    "rsetTime interger ," +
                    "rate interger ," +
                    "blood interger ," +
                    //TODO 用户ID
                    "userId varchaer ," +
                    "date interger ," +
                    "dateTime integer not null)"
            );

            db.execSQL("create table tab_rate_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );
        } else if (oldVersion == version_1 && newVersion == version_4) {

            // From version_1 to version_4 the branch creates everything onCreate builds except
            // tab_run_data, six tables in all.
            db.execSQL("create table tab_rate_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_run_data_sync (id integer primary key autoincrement," +
                    "sportState varchar not null," +
                    "speed varchar ," +
                    "totalStep interger ," +
                    "totalDistance interger ," +
                    "totalCal interger ," +
                    "sportTime interger ," +
                    "deepSleepTime interger ," +
                    "lightSleepTime interger ," +
                    "rsetTime interger ," +
                    "rate interger ," +
                    "blood interger ," +
                    //TODO 用户ID
                    "userId varchaer ," +
                    "date interger ," +
                    "dateTime integer not null)"
            );

            db.execSQL("create table tab_rate_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_rateox_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "rateData varchar ," +
                    "oxData varchar ," +
                    "date integer not null)"
            );

        } else if (oldVersion == version_2 && newVersion == version_3) {
            // From version_2 to version_3 only the three sync tables are created, because the two
            // history tables already exist at version_2.
            db.execSQL("create table tab_run_data_sync (id integer primary key autoincrement," +
                    "sportState varchar not null," +
                    "speed varchar ," +
                    "totalStep interger ," +
                    "totalDistance interger ," +
                    "totalCal interger ," +
                    "sportTime interger ," +
                    "deepSleepTime interger ," +
                    "lightSleepTime interger ," +
                    "rsetTime interger ," +
                    "rate interger ," +
                    "blood interger ," +
                    //TODO 用户ID
                    "userId varchaer ," +
                    "date interger ," +
                    "dateTime integer not null)"
            );

            db.execSQL("create table tab_rate_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );
        } else if (oldVersion == version_2 && newVersion == version_4) {
            // From version_2 to version_4 the branch adds the three sync tables plus
            // tab_rateox_his_sync.
            db.execSQL("create table tab_run_data_sync (id integer primary key autoincrement," +
                    "sportState varchar not null," +
                    "speed varchar ," +
                    "totalStep interger ," +
                    "totalDistance interger ," +
                    "totalCal interger ," +
                    "sportTime interger ," +
                    "deepSleepTime interger ," +
                    "lightSleepTime interger ," +
                    "rsetTime interger ," +
                    "rate interger ," +
                    "blood interger ," +
                    //TODO 用户ID
                    "userId varchaer ," +
                    "date interger ," +
                    "dateTime integer not null)"
            );

            db.execSQL("create table tab_rate_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "data varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_blood_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "diastole varchar ," +
                    "shrink varchar ," +
                    "date integer not null)"
            );

            db.execSQL("create table tab_rateox_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "rateData varchar ," +
                    "oxData varchar ," +
                    "date integer not null)"
            );

        } else if (oldVersion == version_3 && newVersion == version_4) {
            db.execSQL("create table tab_rateox_his_sync(id integer primary key autoincrement," +
                    //TODO 用户ID
                    "userId varchar , " +
                    "rateData varchar ," +
                    "oxData varchar ," +
                    "date integer not null)"
            );
        }
    }
}
