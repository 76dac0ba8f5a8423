/*
 * Draws stored pulse and optional oxygen series as a horizontally draggable chart over a fixed
 * six-row grid. loadViewWithData replaces both series, keeping each raw value in Point.y and
 * placing samples pointDis apart. getRateY or getOxY turns the raw value into a pixel y at draw
 * time. onTouchEvent turns a drag into offsetX, which onDraw applies as a canvas translation after
 * the fixed grid and labels. A point or segment is skipped unless its shifted x lies between the
 * left margin and an inset from the captured right edge.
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

import java.util.LinkedList;

public class RateViewScc extends View {

    private Paint paint;
    private float unit = 1;
    private float marginLeft = unit * 40;
    private float marginRight = unit * 15;
    private float marginV = unit * 20;

    private float pointDis = 0;
    /**
     * Captured at the first changed layout and used for the visibility bounds and the right
     * labels. While it is 0, every bound check fails and no data is drawn.
     */
    private float width = 0;
    private boolean loadOnce = false;

    /**
     * Current horizontal shift of the data in pixels; it has no limits, so the data can be dragged
     * fully off screen.
     */
    private float offsetX = 0;
    /**
     * savedOffset holds the offset left by the last drag, so a new drag continues from there.
     */
    float downX = 0, moveX = 0, savedOffset = 0;

    //enbale blood ox or not
    private boolean enableOx = false;

    LinkedList<Point> ratePointers = new LinkedList<RateViewScc.Point>();
    LinkedList<Point> oxPointers = new LinkedList<RateViewScc.Point>();

    public RateViewScc(Context context, AttributeSet attrs) {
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

        if (!loadOnce && changed) {
            width = (float) getWidth();
            loadOnce = true;
        }
    }

    /**
     * Drag distance is measured from the down position of the current gesture and ignored until it
     * exceeds 20 px, so small jitters do not move the chart. Returning true keeps the whole
     * gesture in this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();

                float offset = (moveX - downX);
                if (Math.abs(offset) > 20) {
                    // A saved offset of -300 and a finger 150 px right of its down point give
                    // offsetX = -150.
                    offsetX = savedOffset + offset;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Storing the offset on release lets the next drag start where this one ended; a
                // drag of 20 px or less leaves the stored offset unchanged.
                savedOffset = offsetX;
                invalidate();
                break;
        }
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHLines(canvas);
        drawUnitVlues(canvas);
        // Only the data is shifted; the grid and labels drawn above stay fixed.
        canvas.translate(offsetX, 0);
        drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        int len = ratePointers.size();
        if (len > 0) {
            drawRateLinePath(canvas);
            drawRatePoint(canvas);

            // Oxygen appears only when the rate series is non-empty and enableOx is set.
            if (enableOx) {
                drawOxLinePath(canvas);
                drawOxPoint(canvas);
            }


        }

    }

    private void drawRateLinePath(Canvas canvas) {
        int len = ratePointers.size();

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#F17FBC"));

        for (int i = 0; i < len - 1; i++) {
            if (len > 1) {
                // The test uses the on-screen position, offsetX plus the stored x, of the
                // segment's start point only, so a segment with a visible start is drawn even if
                // its end lies past the bound. For rate lines the right bound is width minus 1.5
                // times marginRight, which is tighter than the dots' bound.
                if (!(((offsetX + ratePointers.get(i).x) > marginLeft) && (offsetX + ratePointers.get(i).x) < width - marginRight * 1.5f)) {
                    continue;
                }

                // Point.y holds the raw pulse value, so it is mapped to pixels on every draw and
                // follows height changes.
                float startY = getRateY(ratePointers.get(i).y);
                float stopY = getRateY(ratePointers.get(i + 1).y);
                float dis = unit * 4;
                float x = ratePointers.get(i).x;
                float startX = x + dis;
                // Ends are pulled in 4 dp horizontally, so the line stops short of the 3 dp dots.
                float stopX = ratePointers.get(i + 1).x - dis;

                canvas.drawLine(startX, startY,
                        stopX, stopY, paint);
            }
        }
    }

    //enbale blood ox or not
    public void enableOx(boolean enbale) {
        this.enableOx = enbale;//是否启用血氧
        invalidate();
    }

    private void drawOxLinePath(Canvas canvas) {
        int len = oxPointers.size();

        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(Color.parseColor("#EBE361"));

        for (int i = 0; i < len - 1; i++) {
            if (len > 1) {
                // Oxygen segments use the same right bound as the dots: width minus marginRight
                // minus 5 dp.
                if (!(((offsetX + oxPointers.get(i).x) > marginLeft) && (offsetX + oxPointers.get(i).x) < width - marginRight - unit * 5)) {
                    continue;
                }

                float startY = getOxY(oxPointers.get(i).y);
                float stopY = getOxY(oxPointers.get(i + 1).y);
                float dis = unit * 4;
                float x = oxPointers.get(i).x;
                float startX = x + dis;
                float stopX = oxPointers.get(i + 1).x - dis;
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
            // With unit 3 and width 1080, marginRight is 120, so a dot needs a shifted x between
            // 120 and 945, while rate segments stop at 900.
            if (!(((offsetX + ratePointers.get(i).x) > marginLeft) && (offsetX + ratePointers.get(i).x) < (width - marginRight - unit * 5))) {
                continue;
            }

            float y = getRateY(ratePointers.get(i).y);
            // The circle uses the stored x; the translation applied in onDraw moves it on screen.
            canvas.drawCircle(ratePointers.get(i).x, y, unit * 3, paint);
        }
    }

    //画点
    private void drawOxPoint(Canvas canvas) {
        paint.setColor(Color.parseColor("#EBE361"));
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(unit * 1.5f);

        int len = oxPointers.size();

        for (int i = 0; i < len; i++) {
            if (!(((offsetX + oxPointers.get(i).x) > marginLeft) && (offsetX + oxPointers.get(i).x) < width - marginRight - unit * 5)) {
                continue;
            }

            float y = getOxY(oxPointers.get(i).y);
            canvas.drawCircle(oxPointers.get(i).x, y, unit * 3, paint);
        }
    }

    private final void drawHLines(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#E0E0E0"));
        // Six rows spaced by (height - marginV) / 6, the same grid that getRateY and getOxY map
        // onto.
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

        // Left labels run 180 down to 0 in steps of 36, matching getRateY. When oxygen is enabled,
        // 100% down to 40% in steps of 12 are drawn in the right margin.
        int value = 180;

        float x = unit * 20;
        for (int i = 0; i < 6; i++) {
            canvas.drawText("" + value, x, marginV + i * addValue + unit * 4, paint);
            value = value - 36;
        }

        if (enableOx) {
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
        // 180 maps to the top line and each 36 below moves one row down. With row height 100 and
        // marginV 20, a value of 72 gives 20 + 3 * 100 = 320.
        float disv = 36;
        float addValue = (getHeight() - marginV) / 6;
        return marginV + ((180 - value) / disv) * addValue;//value是在当前脉率值
    }

    //血氧，每格12
    private float getOxY(float value) {
        // 100 maps to the top line and 12 per row, so 76 lands two rows down.
        float disv = 12;
        float addValue = (getHeight() - marginV) / 6;
        return marginV + ((100 - value) / disv) * addValue;//value是当前血氧值
    }

    //装载脉率和血氧数据
    public void loadViewWithData(int[] ratevalues, int[] oxvalues) {
        Log.e("debug_invalidate", "装载数据");
        // Both arrays must be non-null, because the for-each loops would throw
        // NullPointerException; an empty array empties that series.
        int index = 0;
        ratePointers.clear();

        for (int valus : ratevalues) {
            // The first sample sits at 1.5 times marginLeft and each next one pointDis further on;
            // with unit 3 that is x 180, 270, 360 and so on. The raw value goes into y.
            Point p = new Point(marginLeft * 1.5f + index++ * pointDis, valus);
            ratePointers.add(p);
        }

        index = 0;
        oxPointers.clear();

        for (int valus : oxvalues) {
            Point p = new Point(marginLeft * 1.5f + index++ * pointDis, valus);
            oxPointers.add(p);
        }
        // offsetX is left unchanged, so newly loaded data appears under the current drag offset.
        invalidate();
    }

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
