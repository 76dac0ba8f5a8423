/*
 * Abstract statistics screen that pages sports data by week, month or three-month span and leaves
 * loading and drawing to subclasses through switchXDataType. A range tab click or a preview/next
 * call first updates the stored period state and the date title. It then calls switchXDataType
 * with the current X and Y types. Click1 to click4 change only the Y type and its title.
 * initAfterCreate registers this screen with the shared DataHelper, and onDestroy unregisters it.
 */
package obronix.common.ylesmart.analysis;

import android.graphics.Color;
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
import obronix.common.ylesmart.util.Common;

public abstract class BaseAnalysisController extends BleController implements DataCallback {

	@Override
	public int loadLayout() {
		return R.layout.controller_analysis;
	}
	/**
	 * These formatters give the fields below the current year and month (1-12) when the object is
	 * built.
	 */
	final SimpleDateFormat mmSmp = new SimpleDateFormat("MM");
	final SimpleDateFormat yyyySmp = new SimpleDateFormat("yyyy");
	private XDataType xDataType = XDataType.X_WEEK;
	protected YDataType yDataType = YDataType.Y_STEP;
	/**
	 * Week offset passed to Common.getWeekdays; preview lowers it by one and next raises it by
	 * one.
	 */
	private int weekIndex = 0;
	protected long currentWeek[] = Common.getWeekdays(weekIndex);
	protected int yearIndex = Integer.valueOf(yyyySmp.format(	System.currentTimeMillis() )),
			monthIndex = Integer.valueOf(mmSmp.format( System.currentTimeMillis() ));
	
	/**
	 * The three-month view keeps its own year and month, so paging it leaves the monthly view's
	 * position alone.
	 */
	private int yearIndexf3month = Integer.valueOf(yyyySmp.format(	System.currentTimeMillis() )),
			monthIndexf3month = Integer.valueOf(mmSmp.format( System.currentTimeMillis() ));

	private TextView dateTime;
	protected PillarView pillarView;
	
	/**
	 * These three arrays are parallel in day, month, year order; index i here is the tab index
	 * used by switchComBG and the click listener.
	 */
	private int [] items = {R.id.date_day,R.id.date_month,R.id.date_year};
	private int [] select_bg = {R.drawable.left_select,R.drawable.center_select,R.drawable.right_select};
	private int [] unselect_bg = {R.drawable.left_unselect,R.drawable.center_unselect,R.drawable.right_unselect};
    private DataHelper dataHelper=DataHelper.getHelper();
	@Override
	public void initAfterCreate() {
		dataHelper.registerDataCallback(this);
		initTitleIcon(R.mipmap.icon_back, 0);
		initComEvents();
		// Highlights the first tab to match the initial X_WEEK type.
		switchComBG(0);
		dateTime = $View(R.id.dateTime);
		pillarView=$View(R.id.pillarView);
		// Must run after dateTime is looked up, because updateDateTitle writes into it.
		updateDateTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// DataHelper is a singleton: clear the callback so it does not keep this screen.
		dataHelper.registerDataCallback(null);
	}

	private void initComEvents() {
		for (int i = 0, len = items.length; i < len; i++) {
			$View(items[i]).setOnClickListener(click);
		}
	}

	/**
	 * Shared by all three range tabs. An unknown id leaves the type unchanged but still refreshes
	 * the title and data.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_day:
				xDataType = XDataType.X_WEEK ;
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
			default:
				break;
			}
			updateDateTitle();
			switchXDataType( xDataType, yDataType);
		}
	};
	
	/**
	 * Moves one period back for the current X type. For months, monthIndex 1 becomes 0, wraps to
	 * 12, and the year drops by one. For three months, 4 becomes 1, while 1 becomes -2 and is then
	 * set to 12 with the year lowered.
	 */
	public void preview(View v) {
		switch (xDataType) {
		case X_WEEK:
			// Copies into the existing array rather than replacing it, so the array reference
			// stays the same; getWeekdays must return at least seven entries.
			System.arraycopy(Common.getWeekdays(--weekIndex), 0, currentWeek, 0, 7);//切换为上一周
			break;
		case X_MONTH:
			monthIndex--;
			if(monthIndex<1){
				monthIndex = 12;
				yearIndex--;
			}
			break;
		case X_3MONTH:
			monthIndexf3month -= 3;
			if(monthIndexf3month<1){
				monthIndexf3month = 12;
				yearIndexf3month--;
			}
			break;
		default:
			break;
		}
		updateDateTitle();
		switchXDataType(xDataType,yDataType);
	}

	/**
	 * Moves one period forward. For three months, 7 becomes 10, while 10 becomes 13 and is then
	 * set to 1 with the year raised.
	 */
	public void next(View v) {
		switch (xDataType) {
		case X_WEEK: // 按周显示
			System.arraycopy(Common.getWeekdays(++weekIndex), 0, currentWeek, 0, 7);//切换为下一周
			break;
		case X_MONTH:
			monthIndex++;
			if(monthIndex>12){
				monthIndex = 1;
				yearIndex++;
			}
			break;
		case X_3MONTH:
			monthIndexf3month +=3;
			if(monthIndexf3month>12){
				monthIndexf3month = 1;
				yearIndexf3month++;
			}
			break;
		}
		updateDateTitle();
		switchXDataType(xDataType,yDataType);
	}
	
	/***
	 * 子类负责的加载数据和绘图
	 */
	protected abstract void switchXDataType(XDataType xDataType,YDataType yDataType);

	/**
	 * For a week, the title is the first and last timestamps of currentWeek. For a month, it is
	 * the month and year. For three months, it is the range label and year.
	 */
	private void updateDateTitle() {
		switch (xDataType) {
		case X_WEEK: // 按周显示
			dateTime.setText(String.format("%s~%s",Common.mmddSmp.format(currentWeek[0]),Common.mmddSmp.format(currentWeek[6])));
			break;
		case X_MONTH:
			dateTime.setText(String.format("%d月(%d年)",monthIndex,yearIndex));
			break;
		case X_3MONTH:
			dateTime.setText(String.format("%s(%d年)", getIn3Month(monthIndexf3month),yearIndexf3month));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets every tab to its unselected look, then highlights only the tab at index, which must
	 * be 0 to 2.
	 */
	private void switchComBG(int index){
		for (int i = 0,len=items.length; i < len; i++) {
			TextView tmp = $View(items[i]);
			tmp.setTextColor(Color.parseColor("#356AC5"));
			tmp.setBackgroundResource(unselect_bg[i]);
		}
		TextView tmp = $View(items[index]);
		tmp.setTextColor(Color.parseColor("#FFFFFF"));
		tmp.setBackgroundResource(select_bg[index]);
	}
	
	/**
	 * The Y type is stored in yDataType, so later paging and tab clicks use it too.
	 */
	public void click1(View v) {
		initTitleTxt(null, "运动步数统计", null);
		yDataType = YDataType.Y_STEP;
		switchXDataType( xDataType, yDataType);
	}

	/**
	 * Same pattern as click1 for running time; the chosen period is kept.
	 */
	public void click2(View v) {
		initTitleTxt(null, "运动时间统计", null);
		yDataType = YDataType.Y_RUNTIME;
		switchXDataType( xDataType, yDataType);
	}

	public void click3(View v) {
		initTitleTxt(null, "运动距离统计", null);
		yDataType = YDataType.Y_DISTANCE;
		switchXDataType( xDataType, yDataType);
	}

	public void click4(View v) {
		initTitleTxt(null, "运动消耗统计", null);
		yDataType = YDataType.Y_KCAL;
		switchXDataType( xDataType, yDataType);
	}
	
	/**
	 * Buckets a month into a quarter label, for example 5 falls in the second range; any value
	 * above 9 gets the last label.
	 */
	private String getIn3Month(int currentMonth){
		if(currentMonth<=3){
			return "1-3月";
		}
		if(currentMonth<=6){
			return "3-6月";
		}
		if(currentMonth<=9){
			return "6-9月";
		}
		return "9-12月";
	}

}
