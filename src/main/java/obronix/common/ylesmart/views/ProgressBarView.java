/*
 * Draws a horizontal pill-shaped progress bar: a light gray full-size background and an orange
 * pill whose width follows a 0 to 1 fraction. updateProgress stores the fraction and redraws;
 * onDraw paints background then fill.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View {
    private Paint paint=null;
    RectF rectF=null;
    private float progress=0;

    public ProgressBarView(Context context) {
        super(context);
        init(context);
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarBgRect(canvas);
        drawProgress(canvas);
    }
    private void drawProgress(Canvas canvas){
        paint.setColor(Color.parseColor("#FFBB4F"));
        // Values at or below 0 draw no fill and values at or above 1 draw the full bar, so callers
        // need not clamp out-of-range input.
        if(progress<=0){
            return;
        }else if(progress>=1f){
            canvas.drawRoundRect(rectF, rectF.height()/2f, rectF.height()/2f, paint);
        }else{
            // Copies the background rect, which drawBarBgRect sets earlier in the same onDraw, and
            // scales its right edge; a 200 px bar at 0.25 ends at 50 px.
            RectF  rectF=new RectF(this.rectF);
            rectF.right=this.rectF.right*progress;
            canvas.drawRoundRect(rectF, rectF.height()/2f, rectF.height()/2f, paint);
        }
    }
    private void drawBarBgRect(Canvas canvas){
        paint.setColor(Color.parseColor("#E4E4E4"));
        rectF=new RectF(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(rectF, rectF.height()/2f, rectF.height()/2f, paint);
    }
    public void updateProgress(float value){
        progress=value;
        invalidate();
    }
}
