/*
 * Draws two concentric half-ring gauges, an outer one for steps and an inner one for time, each
 * centred on the view's bottom edge so only the upper half shows. On each pass, onDraw refreshes
 * the size fields and lifts the canvas by 20 units. It then draws, for each ring, a grey track and
 * a gradient arc that fills clockwise from the left end in proportion to its fraction. The update
 * methods store the fractions and call invalidate, so the next pass draws them.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

/**
 * 运动详情页面: 画圆弧路径
 */
public class RoundPathView extends View {

    private int width;
    private int height;
    /**
     * Every radius, stroke and offset is a multiple of this; init replaces the default with
     * ViewUtil.dip2px(context, 1).
     */
    private int unit = 2;
    private Paint paint = null;
    private int bgColor = 0xfff0f0f0; // 背景色
    //渐变色
    private int stepStartColor = 0xff6995fe;
    private int stepEndColor = 0xff1a64ff;
    private int timeStartColor = 0xff00ffb1;
    private int timeEndColor =  0xff84ffe7;

    /**
     * Both are fractions of a half turn from 0 to 1; the draw methods clamp anything above 1 to 1
     * and store the clamped value.
     */
    private float stepPre = 0; // 步数百分比
    private float timePre = 0; //时间百分比

    public RoundPathView(Context context) {
        super(context);
        init(context);
    }

    public RoundPathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundPathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _init_();
        // Lifting by 20 units keeps the round stroke ends, which reach below the bottom edge where
        // the rings are centred, inside the view.
        canvas.translate(0, -unit * 20);
        drawStepPrecent(canvas);
        drawTimePrecent(canvas);
    }

    /**
     * 画圆弧,运动时间,从180度开始
     * @param canvas
     */
    private void drawTimePrecent(Canvas canvas) {
        paint.setStrokeWidth(unit * 18);
        RectF rect = new RectF(getWidth() / 2 - unit * 90, height - unit * 90,
                getWidth() / 2 + unit * 90, height + unit * 90);
        paint.setColor(bgColor);
        paint.setShader(null);
        // Start 0 with sweep -180 runs counter-clockwise from the right end over the top to the
        // left end, giving the full grey track.
        canvas.drawArc(rect, 0, -180, false, paint);

        // The gradient is centred at x 0 and y equal to the width field; null positions spread the
        // two colours evenly.
        paint.setShader(new SweepGradient(0, width, new int[]{
                timeStartColor, timeEndColor
        }, null));
        if(timePre > 1) timePre = 1f;
        // Start -180 is the left end and the sweep runs clockwise, so 0.5 gives 90 degrees and
        // stops at the top, while 1 reaches the right end.
        canvas.drawArc(rect, 180 - 360, 180 * timePre, false, paint);
    }

    /**
     * 画圆弧,步数,从180度开始
     * @param canvas
     */
    private void drawStepPrecent(Canvas canvas) {
        paint.setStrokeWidth(unit * 22);
        // Outer ring of radius 120 units, drawn before the 90-unit time ring.
        RectF rect = new RectF(getWidth() / 2 - unit * 120, height - unit * 120,
                getWidth() / 2 + unit * 120, height + unit * 120);
        paint.setColor(bgColor);
        paint.setShader(null);
        canvas.drawArc(rect, 0, -180, false, paint);
        paint.setShader(new SweepGradient(0, width, new int[]{
                stepStartColor, stepEndColor}, null));
        if(this.stepPre > 1) this.stepPre = 1f;
        canvas.drawArc(rect, 180 - 360, 180 * stepPre, false, paint);
    }

    private void init(Context context) {
        paint = new Paint();
        unit = ViewUtil.dip2px(context, 1);
        paint.setColor(0xffffff00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30 * unit);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // setFlags replaces all flags, leaving only anti-aliasing; the yellow colour and 30-unit
        // stroke above are overwritten by each draw method before use.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 基本参数初始化
     */
    private void _init_() {
        width = getWidth();
        height = getHeight();
        // Only the gradient centre reads width, which has 30 units taken off each side.
        width -= unit * 30 * 2;
    }

    public void updatePrecent(float stepPre, float timePre) {
        this.stepPre = stepPre;
        this.timePre = timePre;
        invalidate();
    }

    public void updateStepPrecent(float precent) {
        this.stepPre = precent;
        invalidate();
    }

    public void updateTimePrecent(float precent) {
        this.timePre = precent;
        invalidate();
    }



}
