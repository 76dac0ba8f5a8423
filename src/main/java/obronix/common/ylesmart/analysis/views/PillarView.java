/*
 * Custom bar chart view that draws a baseline, six grid lines, Y-axis labels for one of four
 * metrics, bars scaled to a per-metric full value, and X-axis labels. Callers pass data through
 * one of four update methods. Each copies the values into the static yDatas, stores the X and Y
 * types, fills the date labels and then calls invalidate so onDraw repaints. yDatas and xDatas are
 * static, so every instance of this view shares them. All sizes are multiples of unit, the pixel
 * size of one dp.
 */
package obronix.common.ylesmart.analysis.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import java.text.SimpleDateFormat;

import obronix.common.ylesmart.R;

public class PillarView extends View implements StaicData{
	
	/**
	 * yDatas has 31 slots to fit a month of bars; passing more than 31 values makes
	 * System.arraycopy throw. xDatas holds string resource ids for the X labels.
	 */
	private static int yDatas [] = new int [31];
	private static int [] xDatas = new int[12]; 
	private static final SimpleDateFormat ddSmp = new SimpleDateFormat("dd");
	private int unit;
	private Paint paint = null;
	
	public String[] stepValueArr = null;
	public String[] runTimeValueArr = null;
	public String[] distanceValueArr = null;
	public String[] kcalValueArr = null;
	
	
	/**
	 * unit is still 0 when these initializers run, so init recomputes both margins.
	 */
	private int marginH = (unit * 40);
	private int marginV = (unit * 30) * 2;// 上下边距30
	private boolean loadOnce = false;
	private YDataType yDataType = YDataType.Y_STEP;
	private XDataType xDateType = XDataType.X_WEEK;
	
	public PillarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		unit = ViewUtil.dip2px(context, 1);
		marginH = (unit * 20);
		marginV = (unit * 30);
		initRes(context);
	}
	
	private void initRes(Context context){
		// Each array has seven tick values from top to bottom, then a metric name at index 7.
		// drawUnitValues draws only the first seven.
		stepValueArr = new String[]{ "12000", "10000", "8000", "6000", "4000", "2000", "0", context.getString(R.string.pillar_step)//"步数"
		};
		runTimeValueArr = new String[]{ "6", "5", "4", "3", "2", "1", "0",context.getString(R.string.pillar_time)//"时间"
		};
		distanceValueArr = new String[]{ "6", "5", "4", "3", "2", "1", "0",context.getString(R.string.pillar_distance)//"距离"
		};
		kcalValueArr = new String[]{ "2400", "2000", "1600", "1200", "800", "400", "0",context.getString(R.string.pillar_kcal)//"卡路里"
		};
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Later calls paint over earlier ones. drawPillar sets no color, so the bars use the white
		// fill state left by the calls before it.
		drawRefLine_H(canvas);
		drawUnitLines(canvas);// 画单位线
		drawUnitValues(canvas);// 画单位数值
		drawPillar(canvas);// 画柱状图
		drawXShowDate(canvas);//画X轴对应的日期描述
	}

	/** 画默认参照水平线 */
	private void drawRefLine_H(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		// This baseline at height - 2*marginV is also the bottom edge of every bar.
		canvas.drawLine(marginH, getHeight() - (marginV * 2), getWidth()
				- marginH, getHeight() - (marginV * 2), paint);
	}

	/** 画刻度线 */
	private void drawUnitLines(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		// The grid spans height - 3*marginV in six steps. For height 300 and marginV 30, len is
		// 210 and addLen is 35, so lines fall at y = 30, 65, 100, 135, 170 and 205.
		final int len = getHeight() - (marginV * 3), addLen = len / 6;
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(marginH, (addLen * i) + marginV, getWidth()
					- marginH, (addLen * i) + marginV, paint);
		}
	}

	/** 画单位数值 */
	private void drawUnitValues(Canvas canvas) {
		String [] targetVal = new String[8];
		switch (yDataType) {
		case Y_STEP:
			System.arraycopy(stepValueArr, 0, targetVal, 0, stepValueArr.length);
			break;
		case Y_RUNTIME:
			System.arraycopy(runTimeValueArr, 0, targetVal, 0, runTimeValueArr.length);
			break;
		case Y_DISTANCE:
			System.arraycopy(distanceValueArr, 0, targetVal, 0, distanceValueArr.length);
			break;
		case Y_KCAL:
			System.arraycopy(kcalValueArr, 0, targetVal, 0, kcalValueArr.length);
			break;
		}

		// For unit 1 and height 300, len is 240 and addLen is 34, so the seven labels sit at y =
		// 30, 64, ... 234.
		int len = getHeight() - (unit * 30) * 2, addLen = len / 7;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(unit * 10);
		for (int i = 0; i < targetVal.length - 1; i++) {
			canvas.drawText("" + targetVal[i], marginH + (unit * 10),
					((i + 1) * addLen) - (unit * 4), paint);
		}
	}

	/** 画柱状 */
	private void drawPillar(Canvas canvas) {
		Log.e("debug_draw","=====>绘制柱状图");
		final int marginRight = (marginH + (unit * 5)), marginLeft = (marginH + (unit * 40));
		final int xTotalWidth = getWidth() - (marginRight + marginLeft);// 整个X轴画布的宽度
		final int raduis;
		final int barCount;
		switch (xDateType) {
		case X_MONTH:
			raduis = unit ;
			barCount = 31;
			break;
		case X_3MONTH:
			raduis = (int)(unit*1.5F) ;
			barCount = 12;
			break;
		default:
			raduis = (unit * 2) ;
			barCount = 7;
		}
		// Each bar takes one slot followed by two gap slots, without a gap after the last bar. A
		// week has 7 + 12 = 19 slots, and i = 1, 4, ... 19 gives seven bars. A month has 91 slots
		// and three months have 34.
		final int counter = barCount + ((barCount -1) * 2), width = xTotalWidth / counter ;
		// The bar top is toatalHeight - (value / fullScale) * toatalHeight + marginV. For steps,
		// with toatalHeight 210, marginV 30 and value 6000, y0 = 210 - 105 + 30 = 135. A value of
		// 0 puts y0 on the baseline, so the bar has no height.
		float y0, x1, toatalHeight = (getHeight()-(marginV*2)) - marginV;
		/** 按满格数值x1计算柱顶坐标y0 */
		int dataIndex = 0;
		for (int i = 1; i <= counter; i=i+3) {
			switch (yDataType) {
			case Y_RUNTIME:
				x1 = 360;
				 
				y0 = toatalHeight - ((yDatas[dataIndex]  / x1) * toatalHeight) + marginV;
				break;
			case Y_DISTANCE:
				x1 = 6000;
				 
				y0 = toatalHeight - ((yDatas[dataIndex]  / x1) * toatalHeight) + marginV;
				break;
			case Y_KCAL:
				x1 = 2400;
				
				y0 = toatalHeight - ((yDatas[dataIndex]  / x1) * toatalHeight) + marginV;
				break;
			default:
				x1 = 12000;
				 
				y0 = toatalHeight - ((yDatas[dataIndex]  / x1) * toatalHeight) + marginV;
				break;
			}
			// The bar covers slot i-1 up to slot i.
			int rectWidth = ((i - 1) * width) + marginLeft;
			Rect rect = new Rect(rectWidth, (int) y0,
					 width * i + marginLeft, getHeight() - (marginV * 2));
			canvas.drawRoundRect(new RectF(rect), raduis, raduis, paint);
			// The plain rectangle squares off the bar's rounded bottom corners.
			if(yDatas[dataIndex]>100) // 数值大于100的时候才加粗底座
				canvas.drawRect(new Rect(rect.left,rect.bottom-20,rect.right,rect.bottom) , paint);
			
			dataIndex++;
		}
		clearYData();
	}

	/**画X轴对应的日期描述*/
	private void drawXShowDate(Canvas canvas) {
		final int marginRight = (marginH + (unit * 5)), marginLeft = (marginH + (unit * 40));
		final int xTotalWidth = getWidth() - (marginRight + marginLeft);// 整个X轴画布的宽度
		// mod labels every mod-th bar. A week labels all seven bars. A month labels bars 0, 7, 14,
		// 21 and 28, which is five labels. Three months labels bars 0, 4 and 8, matching the three
		// entries of real_3Month_Date.
		int barCount = 0,mod = 1;
		switch (xDateType) {
		case X_WEEK:
			barCount = 7;
			mod = 1;
			break;
		case X_MONTH:
			barCount = 31;
			mod = 7;
			break;
		case X_3MONTH:
			barCount = 12;
			mod = 4;
			break;
		}
		final int counter = barCount + ((barCount -1) * 2), width = xTotalWidth / counter ;
		int dataIndex = 0;
		int showDateIndex = 0;
		for (int i = 1; i <= counter; i=i+3) {
			int rectWidth = ((i - 1) * width) + marginLeft;
			// The rectangle's top is below its bottom, so centerY lands at height - 1.5*marginV,
			// between the baseline and the lower edge.
			Rect rect = new Rect(rectWidth,  getHeight() - marginV,
					 width * i + marginLeft, getHeight() - (marginV * 2));
			
			paint.setTextAlign(Paint.Align.CENTER);
			if(xDateType!=XDataType.X_3MONTH){
				if(dataIndex%mod==0){
					if(xDateType==XDataType.X_MONTH){
						// The first month label is shifted right by one slot width, and the later
						// ones are shifted left by three.
						if(showDateIndex==0){
							canvas.drawText( this.getContext().getString(xDatas[showDateIndex]),rect.centerX() + width ,rect.centerY(), paint);
						}else
							canvas.drawText( this.getContext().getString(xDatas[showDateIndex]),rect.centerX()-width*3,rect.centerY(), paint);
					}else
						canvas.drawText( this.getContext().getString(xDatas[showDateIndex]),rect.centerX(),rect.centerY(), paint);
					if(xDateType == XDataType.X_WEEK){
						// Draws the day of month half a margin below the weekday name.
						canvas.drawText( real_WeeK_Date[showDateIndex],rect.centerX(), rect.centerY()+(marginV/2),paint);
					}
					showDateIndex++;
				}
			}else{
				if(dataIndex%mod==0){
					// Shifted right by three slot widths, which is one bar pitch.
					canvas.drawText( real_3Month_Date[showDateIndex],rect.centerX()+width*3,rect.centerY(), paint);
					showDateIndex++;
				}
			}
			dataIndex++;
		}
	}
	
	private void clearYData(){
		for (int i = 0,len=yDatas.length; i < len; i++) {
		}
	}
	
	/**
	 * The week labels hold seven two-digit day strings, and the three-month labels hold three
	 * month numbers.
	 */
	private String real_WeeK_Date [] = new String[7];
	private String real_3Month_Date[] = new String[3];
	
	/**
	 * data may hold at most 31 values. weekDate needs seven entries when the type is X_WEEK, and
	 * startMonth is used only for X_3MONTH.
	 */
	public void updateDistance(XDataType xDataType,long [] weekDate,int startMonth,int [] data){
		Log.e("debug_draw","updateDistance==>"+xDataType);
		System.arraycopy(data, 0, yDatas, 0, data.length);
		loadXYData( xDataType,YDataType.Y_DISTANCE);
		loadRealDate(weekDate,startMonth);
		this.invalidate();
	}
	
	/**
	 * Same steps as updateDistance, with the step scale.
	 */
	public void updateStep(XDataType xDataType,long [] weekDate,int startMonth,int [] data){
		Log.e("debug_draw","updateStep==>"+xDataType);
		System.arraycopy(data, 0, yDatas, 0, data.length);
		loadXYData( xDataType,YDataType.Y_STEP);
		loadRealDate(weekDate,startMonth);
		this.invalidate();
	}
	
	public void updateKcal(XDataType xDataType,long [] weekDate,int startMonth,int [] data){
		Log.e("debug_draw","updateKcal==>"+xDataType);
		System.arraycopy(data, 0, yDatas, 0, data.length);
		loadXYData( xDataType,YDataType.Y_KCAL);
		loadRealDate(weekDate,startMonth);
		this.invalidate();
	}
	
	public void updateRunTime(XDataType xDataType,long [] weekDate,int startMonth,int [] data){
		Log.e("debug_draw","updateRunTime==>"+xDataType);
		System.arraycopy(data, 0, yDatas, 0, data.length);
		loadXYData( xDataType,YDataType.Y_RUNTIME);
		loadRealDate(weekDate,startMonth);
		this.invalidate();
	}
	
	
	/**
	 * For X_3MONTH, xDatas is left unchanged, because that branch of drawXShowDate draws
	 * real_3Month_Date instead.
	 */
	private void loadXYData(XDataType xDataType,YDataType yDataType){
		this.xDateType = xDataType;
		this.yDataType = yDataType;
		switch (xDataType) {
		case X_WEEK: // 按周显示
			System.arraycopy(staticWeekStrId, 0, xDatas, 0, staticWeekStrId.length);
			break;
		case X_3MONTH:
			break;  
		case X_MONTH:
			System.arraycopy(staticMonthStrId, 0, xDatas, 0, staticMonthStrId.length);
			break; 
		}
	}
	
	/**
	 * Switches on xDateType, so it must run after loadXYData has set it. For startMonth 4, the
	 * three-month labels are "04", "05" and "06".
	 */
	private void loadRealDate(long [] weekDate,int startMonth){
		switch (xDateType) {
		case X_WEEK: 
			for (int i = 0; i < 7; i++) {
				real_WeeK_Date[i] = ddSmp.format(weekDate[i]);
			}
			break;
		case X_3MONTH:
			for (int i = 0; i < 3; i++) {
				real_3Month_Date[i] = String.format("%02d", startMonth+i);
			}
			break;  
		case X_MONTH:
			break; 
		}
		
	}
}
