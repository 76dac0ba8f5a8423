/*
 * Constant string resource ids for chart labels; interface fields are implicitly public static
 * final, so every user shares these arrays. Index 0 of the week array is Monday's label.
 */
package obronix.common.ylesmart.analysis.views;

import obronix.common.ylesmart.R;

/**
 * X-axis label texts of PillarView: the seven weekdays in the order of Common.getWeekdays, and the
 * day marks drawn at every seventh bar of a month.
 */
public interface StaicData {
	int[] staticWeekStrId = {R.string.static_week1, R.string.static_week2, R.string.static_week3,
			R.string.static_week4, R.string.static_week5, R.string.static_week6, R.string.static_week7};
	int[] staticMonthStrId = {R.string.static_month1, R.string.static_month2, R.string.static_month3,
			R.string.static_month4, R.string.static_month5};
}
