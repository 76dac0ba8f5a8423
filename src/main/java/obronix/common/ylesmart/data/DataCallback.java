/*
 * Receives DataHelper's chart results: one value per chart slot for the given axis types, then the
 * four period averages.
 */
package obronix.common.ylesmart.data;

import obronix.common.ylesmart.analysis.views.XDataType;
import obronix.common.ylesmart.analysis.views.YDataType;

public interface DataCallback {
    void onDataAnalysis(int[] result, XDataType xDataType, YDataType yDataType);

    void onAvgAnalysis(int avgStep, int avgTime, int avgDis, int avgCal);
}
