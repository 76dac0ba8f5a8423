/*
 * Draws the home-screen step dial: a faint outer circle, four white edge ticks, and 60 grey ticks
 * partly covered by green ones for progress toward the goal. An icon, the current count with its
 * unit label, and a goal line go on top. onDraw reloads the sizes each pass and calls the layers
 * in a fixed order, with each method setting the state it needs on the shared Paint.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.ylesmart.R;

/**
 * 首页展示图
 */
public class StepView extends View {

    private Paint paint;
    private Bitmap bitmap;
    private int height;
    private int width;
    private int viewWidth;
    /**
     * Tick positions, stroke widths and text offsets are multiples of this value from
     * ViewUtil.dip2px(context, 1).
     */
    private float unit = 1;
    private String stepStrlang = "";
    private int totalStep = 10000;
    private int currentStep = 0;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (paint == null) paint = new Paint();
        paint.setAntiAlias(true);
        unit = ViewUtil.dip2px(getContext(), 1);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bmp);
        Matrix matrix = new Matrix();
        matrix.setScale(1.45f, 1.45f);
        bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        stepStrlang =  getContext().getString(R.string.stepStr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("debug_step_view", "onDraw");
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        // Text size and the side ticks follow this shorter side, while the circle radius follows
        // height.
        viewWidth = height > width ? width : height;
        //绘制外圈圆圈
        drawCircleBG(canvas);
        //绘制四条直线
        draw4Line(canvas);
        //绘制刻度线
        drawFlag(canvas);
        // 绘制进度
        drawProgress(canvas);
        //绘制文字
        drawText(canvas);
    }

    //根据进度绘制颜色刻度线
    private void drawProgress(Canvas canvas) {
        paint.setColor(Color.parseColor("#00FF00"));
        int len = 0;
        // Each tick covers 6 degrees: 5000 of 10000 gives 30 + 1 = 31, so ticks 1 to 30 are drawn,
        // ending at 180 degrees. The cap at 61 stops at 60 ticks once the goal is met.
        len = (int) (currentStep * 1.0 / totalStep * 60) + 1;
        if (len >= 61) len = 61;
        for (int i = 1; i < len; i++) {
            canvas.save();
            // Each tick is drawn upright at the top and rotated about the centre; save and restore
            // stop rotations from adding up.
            canvas.rotate(i * 6, width / 2, height / 2);
            paint.setStrokeWidth(2 * unit);
            canvas.drawLine(width / 2, 25 * unit, width / 2, 35 * unit, paint);
            canvas.restore();
        }
    }

    //绘制默认刻度线
    private void drawFlag(Canvas canvas) {
        paint.setColor(Color.parseColor("#9FA5DA"));
        for (int i = 0; i < 60; i++) {
            canvas.save();
            canvas.rotate(i * 6, width / 2, height / 2);
            paint.setStrokeWidth(2 * unit);
            canvas.drawLine(width / 2, 25 * unit, width / 2, 35 * unit, paint);
            canvas.restore();
        }
    }

    private void draw4Line(Canvas canvas) {
        float lineLen = 20 * unit;
        paint.setStrokeWidth(1.5f * unit);
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawLine(width / 2, 0, width / 2, 0 + lineLen, paint);
        canvas.drawLine(width / 2, height - lineLen, width / 2, height, paint);
        canvas.drawLine((width + viewWidth) / 2, height / 2, (width + viewWidth) / 2 - lineLen, height / 2, paint);
        canvas.drawLine((width - viewWidth) / 2, height / 2, (width - viewWidth) / 2 + lineLen, height / 2, paint);
    }

    private void drawCircleBG(Canvas canvas) {
        paint.setStrokeWidth(unit * 2);
        paint.setColor(Color.parseColor("#44FFFFFF"));
        // STROKE is set here because drawText leaves the paint in FILL from the previous pass.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2, height / 2, height / 2 - 10 * unit, paint);
    }

    private void drawText(Canvas canvas) {
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, viewWidth / 4 - bitmap.getHeight() / 5, paint);

        paint.setTextSize((viewWidth * 1F / ViewUtil.dip2px(getContext(), 200)) * unit * 24);
        String str = "";

        str += currentStep;
        // With centre alignment, the count shifts 2 units left per digit plus 3 right; four digits
        // sit 5 units left of centre.
        canvas.drawText(str, width / 2 - str.length() * 2 * unit + 3 * unit, (viewWidth / 20 + 90) * unit, paint);

        // 步
        paint.setTextSize(unit * 10);
        String unitStr = stepStrlang;
        // The label sits 3 units plus 5 per digit plus 14 or 16 units right of centre; for 5000
        // that is 3 + 20 + 16 = 39.
        canvas.drawText(unitStr, width / 2 + 3 * unit + str.length() * 5 * unit + (str.length() <= 3 ? 14 * unit : 16 * unit), (viewWidth / 20 + 88) * unit, paint);

        //底部目标文字
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((viewWidth * 1F / ViewUtil.dip2px(getContext(), 200)) * unit * 13);
        canvas.drawText("Goal " + totalStep + " " + stepStrlang, width / 2, (viewWidth / 20 + 120) * unit, paint);
    }

    public void updateView(int totalStep, int currentStep) {
        this.totalStep = totalStep;
        this.currentStep = currentStep;
        invalidate();
    }

    public void updateTarget(int targetStep) {
        this.totalStep = targetStep;
        invalidate();
    }
}
