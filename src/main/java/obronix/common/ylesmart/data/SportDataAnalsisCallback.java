package obronix.common.ylesmart.data;

/**
 * Reports one sport analysis; dateTime is a long, the rest are ints.
 */
public interface SportDataAnalsisCallback {
    void onSportDataAnalysis(int totalStep, int dayStep, int dayRunTime, int dayDistance, int dayKcal, long dateTime);
}
