/*
 * Draws a purple ring, a pink arc whose length follows a value on a 0 to 120 scale, and a heart
 * icon at the ring's upper right that pulses while playing. updateView turns the value into a
 * sweep angle and redraws; play and stop start and end the Handler pulse. Sizes come from edge,
 * the shorter side, recomputed on every draw.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.ylesmart.R;

public class RateCircleView extends View {
    private Paint paint = null;
    private Bitmap bitmap = null;
    private float unit = 4;
    /**
     * Computed before layout, when both sides are still 0; onDraw sets the real value before any
     * drawing uses it.
     */
    int edge = getWidth() >= getHeight() ? getHeight() : getWidth();
    private float angle = 1;

    public RateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Handler handler = new Handler();
    private int addIndex = 0;
    /**
     * Every third 240 ms tick draws the icon 40 dp wide, and the others 36 dp. Each play call
     * starts another loop until stop, or detaching the view, removes all pending copies.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            addIndex++;
            Matrix matrix = new Matrix();
            if (addIndex % 3 == 0) {
                matrix.setScale(40 * unit / icon.getWidth(), 40 * unit / icon.getWidth());
            } else {
                matrix.setScale(36 * unit / icon.getWidth(), 36 * unit / icon.getWidth());
            }
            bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
            invalidate();
            handler.postDelayed(this, 240);
        }
    };
    Bitmap icon;

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rate);
        Matrix matrix = new Matrix();
        unit = ViewUtil.dip2px(context, 1);
        matrix.setScale(36 * unit / icon.getWidth(), 36 * unit / icon.getWidth());
        bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        edge = getWidth() >= getHeight() ? getHeight() : getWidth();
        drawBGCircle(canvas);
        drawRateIcon(canvas);
    }

    private void drawRateIcon(Canvas canvas) {
        // Puts the icon's horizontal centre 8 dp inside the right side of the edge square; y is
        // edge / 2 / sqrt(3) minus 5 dp, so edge 300 px at 3 px per dp gives about 86.6 - 15 =
        // 71.6 px.
        canvas.drawBitmap(bitmap, getWidth() / 2 + (edge / 2) - (bitmap.getWidth() / 2) - 8 * unit, (float) ((edge / 2) / Math.sqrt(3) - 5 * unit), null);
    }

    private void drawBGCircle(Canvas canvas) {
        float width = 6 * unit;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(Color.parseColor("#7B78E3"));
        // Ring radius is half the edge less 6 dp, so the 6 dp stroke stays inside the square's
        // bounds.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, edge / 2 - 6 * unit, paint);
        RectF rectF = new RectF((getWidth() - edge) / 2, (getHeight() - edge) / 2, getWidth() / 2 + edge / 2, (getHeight() + edge) / 2);
        paint.setColor(Color.parseColor("#FF93B0"));
        // Insetting the edge square by the stroke width on each side gives the arc the ring's own
        // radius, so it covers the ring.
        rectF = new RectF(rectF.left + width, rectF.top + width, rectF.right - width, rectF.bottom - width);
        angle = angle == 0 ? -1 : angle;
        // Sweep is negated, so positive angles run counterclockwise from -15 degrees; a 0 angle
        // becomes -1 above, giving a 1 degree clockwise sliver instead of nothing.
        canvas.drawArc(rectF, -15, -angle, false, paint);
    }

    public void updateView(int value) {
        // 60 gives 180 degrees and 120 a full circle; larger values are not capped.
        angle = ((value / 120f) * 360);
        invalidate();
    }

    public void play() {
        handler.post(run);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(run);
    }

    public void stop() {
        handler.removeCallbacks(run);
        // Leaves a 1 degree sliver rather than an empty arc, as for a 0 value.
        angle = -1.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(36 * unit / icon.getWidth(), 36 * unit / icon.getWidth());
        bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        invalidate();
    }
}
