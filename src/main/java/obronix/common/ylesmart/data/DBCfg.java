/*
 * Defines the table names and CREATE TABLE statements for a SQLite schema, plus four schema
 * version numbers. The schema covers daily activity rows and the blood, rate and rate/oxygen
 * history tables. The activity, blood and rate tables each come in two identical shapes: a local
 * table and a "_sync" twin. DataHelper reads and writes tab_run_data and tab_run_data_sync by
 * these names, keying each row by userId and a yyyy-MM-dd day string in the date column.
 */
package obronix.common.ylesmart.data;

public interface DBCfg {

    String TAB_run_data = "tab_run_data";
    String TAB_run_data_sync = "tab_run_data_sync";
    String TAB_blood_his = "tab_blood_his";
    String TAB_blood_his_sync = "tab_blood_his_sync";
    String TAB_rate_his = "tab_rate_his";
    String TAB_rate_his_sync = "tab_rate_his_sync";
    String TAB_rateox_his_sync = "tab_rateox_his_sync";


    /**
     * SQLite takes the column affinity from the declared type name. A name containing INT, such as
     * "interger", gets integer affinity, and one containing CHAR, such as "varchaer", gets text
     * affinity. A yyyy-MM-dd string stored in date is not a well-formed number, so it stays text.
     */
    String createRunDataTab = "create table tab_run_data (id integer primary key autoincrement," +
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
            "userId varchaer ," +
            "date interger ," +
            "dateTime integer not null)";

    /**
     * Has the same columns as tab_run_data, so DataHelper builds one identical set of
     * ContentValues keys for both tables.
     */
    String createRunDataTabSync = "create table tab_run_data_sync (id integer primary key autoincrement," +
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
            "userId varchaer ," +
            "date interger ," +
            "dateTime integer not null)";



    /**
     * Holds one row per reading, with the time in date. It has no uniqueness constraint, so
     * duplicate readings each get their own id.
     */
    String createBloodTab = "create table tab_blood_his(id integer primary key autoincrement," +
            "userId varchar , " +
            "diastole varchar ," +
            "shrink varchar ," +
            "date integer not null)";


    String createRateTab = "create table tab_rate_his(id integer primary key autoincrement," +
            "userId varchar , " +
            "data varchar ," +
            "date integer not null)";

    String createBloodTabSync = "create table tab_blood_his_sync(id integer primary key autoincrement," +
            "userId varchar , " +
            "diastole varchar ," +
            "shrink varchar ," +
            "date integer not null)";


    String createRateTabSync = "create table tab_rate_his_sync(id integer primary key autoincrement," +
            "userId varchar , " +
            "data varchar ," +
            "date integer not null)";
    /**
     * The rate/oxygen history exists only as a sync table, with separate text columns for the two
     * series.
     */
    String creatRateOxTabSync = "create table tab_rateox_his_sync(id integer primary key autoincrement," +
            "userId varchar , " +
            "rateData varchar ," +
            "oxData varchar ," +
            "date integer not null)";


    int version_1 = 1;

    int version_2 = 2;

    int version_3 = 3;

    int version_4 = 4;


}
