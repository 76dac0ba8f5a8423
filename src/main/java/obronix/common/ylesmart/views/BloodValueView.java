/*
 * Animates an orange fill inside a light gray tube outline. play posts a Handler runnable that
 * moves the fill's top edge one dp per tick, reverses it at the range ends and redraws; stop
 * removes it. onDraw paints the outline, then the fill over it.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

public class BloodValueView extends View {
    private Paint paint=null;
    private float unit =1;
    private float marginX=40;
    private float marginTop=0;
    RectF rectF=null;
    private float height=0;
    private  Handler handler=new Handler();
    private boolean isDown=true;
    /**
     * The fill top runs between marginTop + 30 dp and marginTop + 120 dp, going down every 20 ms
     * and back up every 45 ms; at 2 px per dp that is 90 steps each way, about 1.8 s falling and 4
     * s rising.
     */
    private Runnable run=new Runnable() {
        @Override
        public void run() {
            if(isDown){
                height+=unit;
            }else{
                height-=unit;
            }
            if(height>=marginTop+unit*(12*10)){
                isDown=false;
            }else if(height<=marginTop+unit*(3*10)){
                isDown=true;
            }
            invalidate();
            handler.postDelayed(this,isDown?20:45);
        }
    };
    private boolean isPlaying=false;
    public BloodValueView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        init(context);
    }
    private void init(Context context){
        paint=new Paint();
        paint.setAntiAlias(true);
        // unit holds pixels per dp; every other size below is a multiple of it.
        unit =ViewUtil.dip2px(context,1);
        marginX=5*unit;
        marginTop= marginX+3*unit;
        height=marginTop+unit*(3*10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawPailer(canvas);
    }

    private void drawBorder(Canvas canvas){
        paint.setStrokeWidth(unit *4);
        paint.setColor(Color.parseColor("#EEEEEE"));
        paint.setStyle(Paint.Style.STROKE);
        // The arc square spans the width inset by marginX, so the top dome is a half circle
        // meeting the side lines at y = width / 2.
        rectF=new RectF(marginX,marginX,getWidth()-marginX,getWidth()-marginX);
        Path path=new Path();
        path.moveTo(marginX,getHeight()-unit *3);
        path.lineTo(marginX,getWidth()/2);
        path.addArc(rectF,180,180);
        path.lineTo(getWidth()-marginX,getHeight()-unit *3);
        canvas.drawPath(path,paint);
        paint.setStyle(Paint.Style.FILL);
        rectF=new RectF(0,getHeight()- unit *8,getWidth(),getHeight());
        canvas.drawRoundRect(rectF, unit *4, unit *4,paint);
    }
    private void drawPailer(Canvas canvas){
            rectF=new RectF(marginTop,height,getWidth()-marginX- unit *3+1.2f, getHeight()- unit *8-3f);
            paint.setColor(Color.parseColor("#FF6F01"));
            canvas.drawRect(rectF,paint);
    }
    public void play(){
        // Each call restarts the fill at its highest level, but the isPlaying flag keeps a second
        // loop from being posted.
        height=marginTop+unit*(3*10);
        if(!isPlaying){
        handler.post(run);
            isPlaying=true;
        }
    }
    public void stop(){
        if(isPlaying){
            handler.removeCallbacks(run);
            isPlaying=false;
        }
    }
}
