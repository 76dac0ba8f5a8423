/*
 * Draws a single pulse series over a seven-row grid labelled 160 down to 40, placing samples one
 * column apart with fifteen columns fitted between the margins. updateView appends one sample and
 * loadViewWithData replaces all of them. Both store pixel positions worked out from the column
 * width at the time of the call. onDraw paints the grid and labels, then shifts the canvas left
 * once the sample counter passes fifteen, which keeps the newest samples inside the plotted area.
 * Every touch event is consumed, and only the horizontal drag direction is logged.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import java.util.ArrayList;

public class RateViewBAk extends View {

    private Paint paint;
    private float unit = 1;
    /**
     * These initializers run with unit still 1. init rescales the side margins, while marginV
     * stays at 20 px.
     */
    private float marginLeft = unit * 40;
    private float marginRight = unit * 15;
    private float marginV = unit * 20;

    /**
     * Touch positions, used only to log the drag direction.
     */
    private float downX, moveX;

    private boolean loadOnce = false;
    /**
     * Once more than 15 points exist, each draw shifts the data left by this many columns, one per
     * point past the fifteenth, so the newest point stays in view however often the view redraws.
     */
    private int scrolledColumns = 1;

    /**
     * Width of one of 15 equal columns between the margins; it is 0 until the first layout.
     */
    float columnWidth = 0;
    ArrayList<Point> points = new ArrayList<Point>();

    /**
     * Counts placed samples and drives the scroll in onDraw; loadViewWithData resets it to the
     * array length.
     */
    private int xIndex = 0;
    private boolean isUpdateDraw = true;

    public RateViewBAk(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#EEEEEE"));
        unit = ViewUtil.dip2px(context, 1);

        marginLeft = unit * 40;
        marginRight = unit * 20;
    }

    /**
     * Returns true for every event, so this view receives the whole gesture; each move is compared
     * with the down position only to log which way the finger went.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                if ((moveX - downX) >= 0) {
                    Log.e("debug_touch", "右边滑动");
                } else {
                    Log.e("debug_touch", "左边滑动");
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && !loadOnce) {
            columnWidth = (getWidth() - marginRight - marginLeft) / 15;
            loadOnce = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw, so the grid and scroll follow the current width, while points
        // already stored keep the x they were given.
        columnWidth = (getWidth() - marginRight - marginLeft) / 15;
        drawHLines(canvas);
        drawUnitVlues(canvas);

        // With 18 samples the canvas moves left by 3 columns, so the 18th sample, stored at column
        // 17, is drawn at column 14. Grid and labels are drawn before the translate, so they do
        // not move.
        if (xIndex > 15) {
            scrolledColumns = xIndex - 15;
            canvas.translate(-scrolledColumns * columnWidth, 0);
        }
        drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        int len = points.size();
        if (len > 0) {
            drawRateLinePath(canvas);
            drawRatePoint(canvas);
        }
    }

    private void drawRateLinePath(Canvas canvas) {
        int len = points.size();

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#F17FBC"));

        // Connects consecutive points, pulling each end in 4 dp horizontally so the segments stop
        // short of the 3 dp dots.
        for (int i = 0; i < len - 1; i++) {
            if (len > 1) {
                float dis = unit * 4;
                float x = points.get(i).x, startX = x + dis, startY = points.get(i).y;
                float stopX = points.get(i + 1).x - dis;
                float stopY = points.get(i + 1).y;
                canvas.drawLine(startX, startY,
                        stopX, stopY, paint);
            }
        }
    }

    //画点
    private void drawRatePoint(Canvas canvas) {
        paint.setColor(Color.parseColor("#F17FBC"));
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(unit * 1.5f);

        int len = points.size();
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(points.get(i).x, points.get(i).y, unit * 3, paint);
        }
    }

    private final void drawHLines(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#EEEEEE"));
        // Seven rows spaced by (height - marginV) / 7; with height 720 and marginV 20 that is 100
        // px, giving lines at 20 through 620.
        float addValue = (getHeight() - marginV) / 7;

        for (int i = 0; i < 7; i++) {
            canvas.drawLine(marginLeft, marginV + i * addValue, getWidth()
                    - marginRight, marginV + i * addValue, paint);
        }
    }

    private final void drawUnitVlues(Canvas canvas) {
        paint.setTextSize(unit * 12);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#EEEEEE"));
        float addValue = (getHeight() - marginV) / 7;

        // Labels step down by 20 from 160 to 40, one per row, matching getY.
        int value = 160;

        for (int i = 0; i < 7; i++) {
            canvas.drawText("" + value, unit * 20, marginV + i * addValue + unit * 3, paint);
            value = value - 20;
        }
    }

    //每格20，最上方为160
    private float getY(float value) {
        // Linear map with 160 on the top line and 20 per row. With row height 100 and marginV 20,
        // a value of 120 gives 20 + (40 / 20) * 100 = 220, the third line.
        float disv = 20;
        float addValue = (getHeight() - marginV) / 7;
        return marginV + ((160 - value) / disv) * addValue;//value是在当前脉率值
    }

    public void updateView(int value) {
        isUpdateDraw = true;
        // x uses the column width at this moment plus 8 dp. y is fixed in pixels now, so a later
        // height change does not move this point.
        Point p = new Point(marginLeft + columnWidth * xIndex++ + unit * 8, getY(value));

        points.add(p);
        invalidate();
    }

    public void loadViewWithData(int[] values) {
        // Replaces all points, so an empty array leaves the chart empty. If called before the
        // first layout, columnWidth is 0 and every point shares one x.
        isUpdateDraw = false;
        points.clear();

        xIndex = 0;
        for (int valus : values) {
            // Uses a fixed 30 px offset rather than updateView's 8 dp. After the loop xIndex
            // equals the array length, so later updateView calls continue after the loaded points.
            Point p = new Point(marginLeft + columnWidth * xIndex++ + 30, getY(valus));
            points.add(p);
        }
        invalidate();
        Log.e("denig_crr", "loadViewWithData");
    }

    static class Point {
        private float x;
        private float y;

        public Point(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }
    }
}
