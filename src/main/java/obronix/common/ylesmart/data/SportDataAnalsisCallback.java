package obronix.common.ylesmart.data;

/**
 * Reports one sport analysis; total is a long, the rest are ints.
 */
public interface SportDataAnalsisCallback {
    void onSportDataAnalysis(int curSpeed, int todayTotal, int caloTotal, int disTotal, int rate, long total);
}
