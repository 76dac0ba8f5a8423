/*
 * Callback delivering four int time totals from one analysis.
 */
package obronix.common.ylesmart.data;

public interface SleepAnalysisCallback {
    void onTimeAnalysis(int sportTime,int deepSleepTime,int lightSleepTime,int rsetTime);
}
