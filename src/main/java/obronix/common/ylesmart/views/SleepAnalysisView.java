/*
 * Draws a donut chart of four time shares in layers. A grey full disc goes first, then four filled
 * wedges laid end to end clockwise from the top, then a white disc one third the diameter that
 * cuts the hole. Each wedge starts where the sum of the earlier values ends, so the wedge methods
 * must run in this order. Values are percentages of a full turn; if they total less than 100, the
 * grey disc shows in the gap.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 睡眠分析页面统计各项时间标识图
 */
public class SleepAnalysisView extends View {

    private Paint paint;
    private int edgeLen = 0; // 边长
    private RectF rect = null;
    /**
     * The defaults sum to 100, so the ring is fully covered before updateView is called.
     */
    private float sportTime = 20; // 运动时间
    private float deepTime = 40; // 深睡时间
    private float sleepTime = 10; // 浅睡时间
    private float rsetTime = 30; // 清醒时间

    public SleepAnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pie is square, with the shorter side of the view as its edge, centred like the discs.
        edgeLen = getWidth() > getHeight() ? getHeight() : getWidth();
        rect = new RectF(getWidth() / 2 - edgeLen / 2, getHeight() / 2 - edgeLen / 2, getWidth() / 2 + edgeLen / 2, getHeight() / 2 + edgeLen / 2);

        drawBigCircleBg(canvas);
        drawSportTime(canvas);
        drawRsetTime(canvas);
        drawDeepTime(canvas);
        drawSleepTime(canvas);
        drawSmallCircleBg(canvas);
    }

    /**
     * 大圆背景
     */
    private void drawBigCircleBg(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#F0F0F0"));
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        int radius = edgeLen/2;
        canvas.drawCircle(x, y, radius, paint);
    }



    /**
     * 运动时间圆弧
     */
    private void drawSportTime(Canvas canvas){
        // A zero share draws nothing, and the later wedges still start from the summed values, so
        // they are unaffected.
        if(sportTime == 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FF8204"));
        canvas.drawArc(rect, -90,dreeg(sportTime),true,paint);
        paint.setStrokeWidth(1);
    }

    /**
     * 清醒
     */
    private void drawRsetTime(Canvas canvas) {
        if(rsetTime == 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#4C7BFF"));
        // Starts where the sport wedge ends: with sport 20, that is -90 + 72 = -18 degrees.
        canvas.drawArc(rect,-90 + dreeg(sportTime),dreeg(rsetTime),true,paint);
        paint.setStrokeWidth(1);
    }

    /**
     * 深睡
     */
    private void drawDeepTime(Canvas canvas) {
        if(deepTime == 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#5940FF"));
        // With the defaults 20 + 30 = 50, this wedge starts at -90 + 180 = 90 degrees, the bottom.
        canvas.drawArc(rect,-90 + dreeg(sportTime+ rsetTime),dreeg(deepTime),true,paint);
        paint.setStrokeWidth(1);
    }

    /**
     * 浅睡
     */
    private void drawSleepTime(Canvas canvas) {
        if(sleepTime == 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#9C8DFF"));
        canvas.drawArc(rect,-90 + dreeg(sportTime + rsetTime + deepTime),dreeg(sleepTime),true,paint);
        paint.setStrokeWidth(1);
    }

    /**
     * 小圆背景
     */
    private void drawSmallCircleBg(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFF"));
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Against the grey disc's radius of half the edge, this leaves a ring two thirds of the
        // outer radius wide.
        int radius = edgeLen/6;
        canvas.drawCircle(x, y, radius, paint);
    }


    /**
     * 更新界面
     */
    public void updateView(float sportTime, float deepTime, float sleepTime, float rsetTime) {
        this.sportTime = sportTime;
        this.deepTime = deepTime;
        this.sleepTime = sleepTime;
        this.rsetTime = rsetTime;
        invalidate();
    }

    /**
     * 百分比转化为角度
     */
    private float dreeg(float value){
        // Maps a percentage to degrees: 25 gives 25 / 100 * 360 = 90.
        return value/100 * 360;
    }
}
