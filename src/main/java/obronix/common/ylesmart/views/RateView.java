/*
 * Draws a live chart of pulse rate and, optionally, blood oxygen as polylines with dots over a
 * fixed six-row grid. updateView appends one sample per series per call. It turns each value into
 * a pixel y at once and takes x from a per-series counter. Once a new x would reach the right
 * margin, that series shifts left one slot per sample. onDraw paints the grid, then the axis
 * labels, then the stored points, and every step shares one Paint, so each step sets its own
 * colour and sizes before drawing.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import java.util.LinkedList;

public class RateView extends View {

    private Paint paint;
    /**
     * Pixels per dp, set in init from ViewUtil.dip2px. The margin initializers below run while it
     * is still 1, so they hold raw pixel counts until init rescales them.
     */
    private float unit = 1;
    private float marginLeft = unit * 40;
    private float marginRight = unit * 15;
    /**
     * init never rescales marginV, so the top margin stays 20 px on every screen density; it is
     * also subtracted from the height when spacing the grid rows.
     */
    private float marginV = unit * 20;

    /**
     * Horizontal gap between consecutive samples, 30 dp once init has run.
     */
    private float pointDis = 0;
    /**
     * Width captured at the first changed layout and used by updateView and the right-hand oxygen
     * labels, while the grid lines read getWidth() on each draw; it is 0 until that layout.
     */
    private float width = 0;
    private boolean loadOnce = false;

    //enbale blood ox or not
    private boolean enableOx = false;

    /**
     * Each Point holds pixel coordinates: x from the sample counter, and y already mapped by
     * getRateY or getOxY at insertion, so a later height change does not move stored points.
     */
    LinkedList<Point> ratePointers = new LinkedList<Point>();
    LinkedList<Point> oxPointers = new LinkedList<Point>();
    /**
     * Per-series sample counters; they keep counting after a series starts shifting, and only
     * clear() resets them.
     */
    private int rateIndex = 0, oxIndex = 0;

    public RateView(Context context, AttributeSet attrs) {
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
        marginRight = unit * 40;
        pointDis = unit * 30;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only the first changed layout is recorded; later resizes leave width as it was.
        if (!loadOnce && changed) {
            width = (float) getWidth();
            loadOnce = true;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid and labels are painted before the data, so lines and dots sit on top of them.
        drawHLines(canvas);
        drawUnitVlues(canvas);
        drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        int len = ratePointers.size();
        // Oxygen is drawn only when there is at least one rate point and enableOx is true;
        // updateView still collects oxygen points while it is off.
        if (len > 0) {
            drawRateLinePath(canvas);
            drawRatePoint(canvas);

            if (enableOx) {
                drawOxLinePath(canvas);
                drawOxPoint(canvas);
            }
        }

    }


    /**
     * Toggles the oxygen line and its right-hand percentage labels and redraws; stored oxygen
     * points are kept.
     */
    public void enableOx(boolean enable) {
        this.enableOx = enable;//是否启用血氧
        invalidate();
    }

    private void drawRateLinePath(Canvas canvas) {
        int len = ratePointers.size();

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#F17FBC"));

        // Joins each point to the next. Both ends are pulled in 4 dp horizontally, so segments
        // stop short of the 3 dp dots; with fewer than two points the loop does not run.
        for (int i = 0; i < len - 1; i++) {
            if (len > 1) {
                float dis = unit * 4;
                float x = ratePointers.get(i).x, startX = x + dis, startY = ratePointers.get(i).y;
                float stopX = ratePointers.get(i + 1).x - dis;
                float stopY = ratePointers.get(i + 1).y;
                canvas.drawLine(startX, startY,
                        stopX, stopY, paint);
            }
        }
    }

    private void drawOxLinePath(Canvas canvas) {
        int len = oxPointers.size();

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#EBE361"));

        for (int i = 0; i < len - 1; i++) {
            if (len > 1) {
                float dis = unit * 4;
                float x = oxPointers.get(i).x, startX = x + dis, startY = oxPointers.get(i).y;
                float stopX = oxPointers.get(i + 1).x - dis;
                float stopY = oxPointers.get(i + 1).y;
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

        int len = ratePointers.size();
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(ratePointers.get(i).x, ratePointers.get(i).y, unit * 3, paint);
        }
    }

    //画点
    private void drawOxPoint(Canvas canvas) {
        paint.setColor(Color.parseColor("#EBE361"));
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(unit * 1.5f);

        int len = oxPointers.size();

        for (int i = 0; i < len; i++) {
            canvas.drawCircle(oxPointers.get(i).x, oxPointers.get(i).y, unit * 3, paint);
        }
    }

    /**
     * Six rows spaced by (height - marginV) / 6 from marginV down; with height 620 and marginV 20
     * the lines sit at y 20, 120, ..., 520. The stroke width of 2 is raw pixels.
     */
    private final void drawHLines(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#E0E0E0"));
        float addValue = (getHeight() - marginV) / 6;

        for (int i = 0; i < 6; i++) {
            canvas.drawLine(marginLeft, marginV + i * addValue, getWidth()
                    - marginRight, marginV + i * addValue, paint);
        }
    }

    private final void drawUnitVlues(Canvas canvas) {
        paint.setTextSize(unit * 12);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#FA3C3C"));
        float addValue = (getHeight() - marginV) / 6;

        // Left labels run 180, 144, 108, 72, 36, 0 down the rows, matching getRateY's 36 per row;
        // each baseline is 4 dp below its grid line.
        int value = 180;

        float x = unit * 20;
        for (int i = 0; i < 6; i++) {
            canvas.drawText("" + value, x, marginV + i * addValue + unit * 4, paint);
            value = value - 36;
        }

        if (enableOx) {
            // Right labels run from 100% down to 40% in steps of 12, centred in the right margin
            // at width - marginRight / 2, matching getOxY.
            value = 100;
            paint.setColor(Color.parseColor("#0086E7"));
            for (int i = 0; i < 6; i++) {
                canvas.drawText("" + value + "%", width - marginRight / 2,
                        marginV + i * addValue + unit * 4, paint);
                value = value - 12;
            }
        }
    }

    //脉率，每格36
    private float getRateY(float value) {
        // Linear map with 180 on the top line and 36 per row. With row height 100 and marginV 20,
        // a value of 108 gives 20 + (72 / 36) * 100 = 220, the third line. Values outside 0..180
        // are not clamped.
        float disv = 36;
        float addValue = (getHeight() - marginV) / 6;
        return marginV + ((180 - value) / disv) * addValue;//value是在当前脉率值
    }

    //血氧，每格12
    private float getOxY(float value) {
        // Same mapping for oxygen: 100 on the top line and 12 per row, so 88 sits on the second
        // line.
        float disv = 12;
        float addValue = (getHeight() - marginV) / 6;
        return marginV + ((100 - value) / disv) * addValue;//value是当前血氧值
    }

    //脉率和血氧值，其中一个可能为0
    public void updateView(int rate, int ox) {
        // A zero value skips that series for this call, so the two series can advance
        // independently.
        if (rate != 0) {
            // x starts at marginLeft + 20 dp and grows by pointDis per sample. The counter
            // increments in the shifting branch too, so once x reaches the edge every later sample
            // takes the shifting branch.
            float x = marginLeft + unit * 20 + rateIndex++ * pointDis;
            Point rp = new Point(x, getRateY(rate));

            // Shifting drops the oldest point, gives the new one the x of the current last point,
            // then moves every other point one slot left. With x values 60, 90, 120: after
            // removeFirst the list is [90, 120], the new point takes 120, the loop sets the middle
            // point to 90, and the first is reset to 60.
            if (rp.x >= (width - marginRight)) {
                if (ratePointers.size() > 1) {//避免越界
                    ratePointers.removeFirst();
                    rp.x = ratePointers.getLast().x;
                }
                // With at most one stored point nothing is removed: the new point is appended at
                // its far x, then index 0 is moved to the first slot, which for an empty list is
                // the new point itself.
                ratePointers.addLast(rp);
                int len = ratePointers.size();
                // The loop runs from the end so each x is read before it is overwritten. The new
                // last point keeps its x, and index 0 has no predecessor, so it is set after the
                // loop.
                for (int i = len - 2; i >= 1; i--) {
                    ratePointers.get(i).x = ratePointers.get(i - 1).x;
                }
                ratePointers.get(0).x = marginLeft + unit * 20;
            } else {
                ratePointers.addLast(rp);
            }

        }

        // Oxygen follows the same append-or-shift rules, with its own counter and list.
        if (ox != 0) {
            float x = marginLeft + unit * 20 + oxIndex++ * pointDis;
            Point op = new Point(x, getOxY(ox));

            if (op.x >= (width - marginRight)) {
                if (oxPointers.size() > 1) {//避免越界
                    oxPointers.removeFirst();
                    op.x = oxPointers.getLast().x;
                }
                oxPointers.addLast(op);
                int len = oxPointers.size();
                for (int i = len - 2; i >= 1; i--) {
                    oxPointers.get(i).x = oxPointers.get(i - 1).x;
                }
                oxPointers.get(0).x = marginLeft + unit * 20;
            } else {
                oxPointers.addLast(op);
            }

        }

        invalidate();
    }

    /**
     * Empties both series and restarts both counters, so the next samples begin in the leftmost
     * slot.
     */
    public void clear() {
        ratePointers.clear();
        oxPointers.clear();
        rateIndex = 0;
        oxIndex = 0;
        invalidate();
    }

    /**
     * Mutable coordinate pair; updateView rewrites the x of stored points while shifting.
     */
    public static class Point {
        private float x;
        private float y;

        public Point(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }
    }

}
