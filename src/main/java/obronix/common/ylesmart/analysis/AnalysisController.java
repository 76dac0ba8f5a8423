/*
 * Statistics screen that charts step, run time, distance or calorie totals over a week, a month or
 * a three-month quarter, and shows the averages. The three tabs and the preview and next handlers
 * move a period cursor. updateDateTitle writes the range label, and switchXDataType asks the
 * DataHelper singleton for the matching data. Results come back through the DataCallback methods,
 * which post chart and text updates to the UI thread. The metric first comes from the launching
 * intent and can then be changed by click1 to click4.
 */
package obronix.common.ylesmart.analysis;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.analysis.views.PillarView;
import obronix.common.ylesmart.analysis.views.XDataType;
import obronix.common.ylesmart.analysis.views.YDataType;
import obronix.common.ylesmart.data.DataCallback;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.share.ShareUtil;
import obronix.common.ylesmart.util.Common;

public class AnalysisController extends BleController implements DataCallback {

    /**
     * Drawables indexed by tab position: 0 is week, 1 is month and 2 is quarter. switchComBG
     * relies on both arrays matching items in length and order.
     */
    private static final int[] select_bg = new int[]{R.drawable.left_select, R.drawable.center_select, R.drawable.right_select};
    private  static final int[] unselect_bg = new int[]{R.drawable.left_unselect, R.drawable.center_unselect, R.drawable.right_unselect};
    private  TextView avg_step;
    private  TextView avg_time;
    private  TextView avg_kcal;
    private  TextView avg_distance;
    private  TextView dateTime;
    protected PillarView pillarView;
    final  SimpleDateFormat mmSmp = new SimpleDateFormat("MM");
    final  SimpleDateFormat yyyySmp = new SimpleDateFormat("yyyy");

    /**
     * Week offset passed to Common.getWeekdays. preview decrements it and next increments it.
     */
    private int weekIndex = 0;
    /**
     * Holds 7 day timestamps; updateDateTitle uses entries 0 and 6 as the ends of the range.
     */
    protected long[] currentWeek = Common.getWeekdays(weekIndex);
    /**
     * Year and month of the current time, with months 1 to 12 from the "MM" pattern. The month
     * view and the quarter view both start here but move independently.
     */
    protected int yearIndex = Integer.valueOf(yyyySmp.format(System.currentTimeMillis()));
    protected int monthIndex = Integer.valueOf(mmSmp.format(System.currentTimeMillis()));
    private int yearIndexf3month = Integer.valueOf(yyyySmp.format(System.currentTimeMillis()));
    private int monthIndexf3month = Integer.valueOf(mmSmp.format(System.currentTimeMillis()));

    @Override
    public int loadLayout() {
        return R.layout.controller_analysis;
    }

    private TextView[] items = new TextView[3];
    private DataHelper dataHelper = DataHelper.getHelper();

    @Override
    public void initAfterCreate() {
        setWindowBg(R.drawable.full_bg_user_info);
        setRootBg(R.drawable.full_bg_user_info);
        // Registered before any query is sent, so results from loadIntent's first request reach
        // this screen.
        dataHelper.registerDataCallback(this);
        initTitleIcon(R.mipmap.icon_back,R.mipmap.icon_share_blue) ;
        initComEents();
        dateTime = $View(R.id.dateTime);
        pillarView = $View(R.id.pillarView);
        avg_step =$View(R.id.avg_step);
        avg_time =$View(R.id.avg_time);
        avg_kcal = $View(R.id.avg_kcal);
        avg_distance =$View(R.id.avg_distance);
        // Runs after the view lookups because its query can call back into onDataAnalysis, which
        // uses pillarView.
        loadIntent();
        updateDateTitle();
        switchComBG(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("debug","onResume");
        // Queries again with the current cursor and metric, so the chart picks up data changed
        // while the screen was hidden.
        updateDateTitle();
        switchXDataType(xDataType,yDataType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DataHelper is a singleton: clear the callback so it does not keep this screen.
        dataHelper.registerDataCallback(null);
    }

    private void initComEents() {
        items[0]= $View(R.id.date_day);
        items[1]= $View(R.id.date_month);
        items[2]= $View(R.id.date_year);
        for(int i=0;i<3;i++){
            items[i].setOnClickListener(click);
        }
    }

    /**
     * Moves the active period back one unit: a week, a month (January goes back to December of the
     * previous year) or a quarter. For a quarter, cursor month 2 minus 3 gives -1. That becomes 12
     * in the previous year, which snaps to start month 10, so Q1 moves to Q4 of the year before.
     */
    public void preview(View view) {
        switch (xDataType) {
            case X_WEEK:
                // The offset is decremented before the lookup. The result is copied into the
                // existing currentWeek array.
                System.arraycopy(Common.getWeekdays(--weekIndex), 0, currentWeek, 0, 7);
                break;
            case X_MONTH:
                monthIndex--;
                if(monthIndex<1){
                    monthIndex = 12;
                    yearIndex--;
                }
                break;
            case X_3MONTH:
                monthIndexf3month = monthIndexf3month -3;
                if(monthIndexf3month<1){
                    monthIndexf3month = 12;
                    yearIndexf3month--;
                }
                break;
        }
        updateDateTitle();
        switchXDataType(xDataType, yDataType);
    }


    private void loadIntent() {
        // The launching intent must carry a YDataType under "yDataType". If the extra is missing,
        // yDataType is null and the switch throws.
        yDataType= (YDataType) getIntent().getSerializableExtra("yDataType");
        switch (yDataType) {
            case Y_STEP:
                initTitleTxt(null, R.string.step_static, null);
                break;
            case Y_RUNTIME:
                initTitleTxt(null, R.string.time_static, null);
                break;
            case Y_DISTANCE:
                initTitleTxt(null, R.string.distance_static, null);
                break;
            case Y_KCAL:
                initTitleTxt(null, R.string.kcal_static, null);
                break;
        }
        switchXDataType(xDataType, yDataType);
    }

    /**
     * Moves the active period forward one unit. For a quarter, cursor 11 plus 3 gives 14, which
     * rolls over to month 1 of the next year (Q4 to Q1). Cursor 8 plus 3 gives 11, which snaps to
     * start month 10.
     */
    public void next(View view) {
        switch (xDataType) {
            case X_WEEK:
                System.arraycopy(Common.getWeekdays(++weekIndex), 0, currentWeek, 0, 7);
                break;
            case X_MONTH:
                monthIndex = monthIndex + 1;
                if(monthIndex>12){
                    monthIndex = 1;
                    yearIndex++;
                }
                break;
            case X_3MONTH:
                monthIndexf3month = monthIndexf3month + 3;
                if(monthIndexf3month>12){
                    monthIndexf3month = 1;
                    yearIndexf3month++;
                }
                break;
        }
        updateDateTitle();
        switchXDataType(xDataType, yDataType);
    }

    /**
     * The week range runs between its first and last day. The month range runs from day 01 to the
     * last day from Common.getdayOfMonth. For the quarter, a cursor of 8 snaps to start month 7,
     * ends at month 9 and ends on September's last day.
     */
    private void updateDateTitle() {
        switch (xDataType) {
            case X_WEEK:
                String start = Common.YYYYMMDDSmp.format(currentWeek[0]);
                String end = Common.YYYYMMDDSmp.format(currentWeek[6]);
                dateTime.setText(String.format("%s~%s", start, end));
                break;
            case X_MONTH:
                int lasDay = Common.getdayOfMonth(yearIndex, monthIndex);
                 String start1M = String.format("%d-%02d-01", yearIndex,monthIndex );
                 String end1M = String.format("%d-%02d-%02d", yearIndex,monthIndex ,lasDay );
                 dateTime.setText(String.format("%s~%s", start1M, end1M));
                break;
            case X_3MONTH:
                // The quarter cursor can hold any month, so it is snapped to the quarter's first
                // month before formatting.
                int startMonth = getIn3Month(monthIndexf3month);
                int endMonth = startMonth + 2;
                int las3Day = Common.getdayOfMonth(yearIndexf3month,endMonth);
                String start3M = String.format("%d-%02d-01",yearIndexf3month,startMonth );
                String end3M = String.format("%d-%02d-%02d",yearIndexf3month,endMonth,las3Day );
                dateTime.setText(String.format("%s~%s", start3M, end3M));
                break;
        }
    }

    private XDataType xDataType = XDataType.X_WEEK;
    private YDataType yDataType = YDataType.Y_STEP;

    /**
     * index must be 0 to 2. All three tabs are reset to white text with unselected backgrounds,
     * then one is marked blue with its selected background.
     */
    private void switchComBG(int index) {
        int len = items.length;
        for(int i =0;i<len;i++){
            TextView textView = items[i];
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setBackgroundResource(unselect_bg[i]);
        }
        TextView selectTextView = items[index];
        selectTextView.setTextColor(Color.parseColor("#4A90E2"));
        selectTextView.setBackgroundResource(select_bg[index]);
    }

    /**
     * Changing the period type keeps each type's own cursor, so returning to a tab shows the last
     * range viewed there.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.date_day:
                    xDataType = XDataType.X_WEEK;
                    switchComBG(0);
                    break;
                case R.id.date_month:
                    xDataType = XDataType.X_MONTH;
                    switchComBG(1);
                    break;
                case R.id.date_year:
                    xDataType = XDataType.X_3MONTH;
                    switchComBG(2);
                    break;
            }
            updateDateTitle();
            switchXDataType(xDataType, yDataType);
        }
    };

    /**
     * The parameters shadow the fields. Quarter queries pass the snapped start month, not the raw
     * cursor.
     */
    protected void switchXDataType(XDataType xDataType, YDataType yDataType) {
        switch (xDataType) {
            case X_WEEK:
                DataHelper.getHelper().analysisWeekData(currentWeek, yDataType);
                break;
            case X_MONTH:
                DataHelper.getHelper().analysisMonthData(yearIndex, monthIndex, yDataType);
                break;
            case X_3MONTH:
                DataHelper.getHelper().analysis3MonthData(yearIndexf3month,getIn3Month(monthIndexf3month), yDataType);
                break;
        }
    }


    /**
     * The chosen metric is stored in yDataType, so onResume and period changes query it too.
     */
    public void click1(View view) {
        initTitleTxt(null, R.string.step_static,null);
        yDataType = YDataType.Y_STEP;
        switchXDataType(xDataType, yDataType);
    }

    public void click2(View view) {
        initTitleTxt(null, R.string.time_static,null);
        yDataType = YDataType.Y_RUNTIME;
        switchXDataType(xDataType, yDataType);
    }

    public void click3(View view) {
        initTitleTxt(null, R.string.distance_static,null);
        yDataType = YDataType.Y_DISTANCE;
        switchXDataType(xDataType, yDataType);
    }

    public void click4(View view) {
        initTitleTxt(null, R.string.kcal_static,null);
        yDataType = YDataType.Y_KCAL;
        switchXDataType(xDataType, yDataType);
    }

    /**
     * Maps a month to its quarter's first month: 1 to 3 give 1, 4 to 6 give 4, 7 to 9 give 7, and
     * anything above 9 gives 10. Values below 1 also give 1.
     */
    private int getIn3Month(int currentMonth) {
        if(currentMonth<=3){
            return 1;
        }else if(currentMonth<=6){
            return 4;
        }else if(currentMonth<=9){
            return 7;
        }else {
            return 10;
        }
    }

    @Override
    public void onDataAnalysis(final int[] data, final XDataType xDataType, final YDataType yDataType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (yDataType) {
                    case Y_STEP:
                        pillarView.updateStep(xDataType, currentWeek, getIn3Month(monthIndexf3month), data);
                        break;
                    case Y_RUNTIME:
                        pillarView.updateRunTime(xDataType, currentWeek, getIn3Month(monthIndexf3month),data);
                        break;
                    case Y_DISTANCE:
                        pillarView.updateDistance(xDataType, currentWeek, getIn3Month(monthIndexf3month),data);
                        break;
                    case Y_KCAL:
                        pillarView.updateKcal(xDataType, currentWeek,getIn3Month(monthIndexf3month), data);
                        break;
                }
            }
        });

    }

    @Override
    public void onAvgAnalysis(final int avgStep, final int avgRunTime, final int avgdistance, final int avgKcal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avg_step.setText(""+avgStep);
                avg_time.setText(Common.getTime(avgRunTime));
                avg_distance.setText(String.format("%.2f",avgdistance/1000f));
                avg_kcal.setText(String.format("%.2f",avgKcal/1000f));
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view) ;
        ShareUtil.showShare(this,null,ShareUtil.loadShare(this,46,0));
    }
}
