/*
 * Draws a sweeping heart-beat trace, a dot at its newest point and a pulsing heart icon. start
 * posts two Handler runnables: refreshRun extends the path every 50 ms using the value from
 * updateValue, and run rescales the icon every 240 ms, each then redrawing. The baseline comes
 * from the size stored in onLayout; stop clears all messages and resets trace and icon.
 */
package obronix.common.ylesmart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.ylesmart.R;

public class HeartRateView extends View{
    private int[] WH=new int[2];
    private Handler handler=new Handler();
    private Bitmap bitmap=null;
    private Bitmap icon=null;
    private int addIndex=0;
    /**
     * Every third tick the icon is 44 dp wide, otherwise 36 dp; one scale factor serves both axes,
     * keeping its aspect ratio.
     */
    Runnable run=new Runnable() {
        @Override
        public void run() {
            addIndex++;
            Matrix matrix=new Matrix();
            if(addIndex%3==0){
                matrix.setScale(44*unutDP*1f/icon.getWidth(),44*unutDP*1f/icon.getWidth());
            }else{
                matrix.setScale(36*unutDP*1f/icon.getWidth(),36*unutDP*1f/icon.getWidth());
            }
            bitmap=Bitmap.createBitmap(icon,0,0,icon.getWidth(),icon.getHeight(),matrix,true);
            invalidate();
            handler.postDelayed(this,240);
        }
    };
    private Paint paint;
    private int heartValue=0;
    private float unutDP=0;
    private int size=0;
    private int number=30;
    private Point point=new Point();
    /**
     * unutDP is still 0 when this initializer runs, so the sweep starts at x 0; int storage
     * truncates each 5 dp step.
     */
    private int timeAxis= (int) (-5*unutDP);
    private Path path=null;
    /**
     * Each tick adds a segment to half height minus heartValue and moves 5 dp right, so a 300 dp
     * view takes 60 ticks, about 3 s. Past the right edge the path restarts off-screen at -10 dp,
     * y 0, and the next tick runs at once.
     */
    final Runnable refreshRun = new Runnable() {
        @Override
        public void run() {
            path.lineTo(timeAxis, WH[1]/2-heartValue);
            point.set(timeAxis, WH[1]/2-heartValue);
            timeAxis+=5*unutDP;
            if(timeAxis>=getWidth()){
                timeAxis= (int) (-10*unutDP);
                point.set(timeAxis, 0);
                path.reset();
                path.moveTo(point.x, 0);
                invalidate();
                handler.post(this);
            }else{
                invalidate();
                handler.postDelayed(this,50);
            }

        }
    };
    private boolean loadOnce;
    public HeartRateView(Context context) {
        super(context);
        init(context);
    }

    public HeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeartRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first changed layout counts: it stores the size and starts the path one dp left
        // of the edge, mid-height.
        if(changed&&!loadOnce){
            WH[0]=getWidth();
            WH[1]=getHeight();
            size=WH[0]/number;
            Log.e("view",WH[1]+"---height");
            loadOnce=true;
            path.moveTo(-unutDP,WH[1]/2);
        }
    }
    private final void init(Context context){
        unutDP=ViewUtil.dip2px(context,1);
           paint=new Paint();
            path=new Path();
            icon=BitmapFactory.decodeResource(context.getResources(),R.drawable.rate);
            Matrix matrix=new Matrix();
            matrix.setScale(36*unutDP/icon.getWidth(),36*unutDP/icon.getWidth());
            bitmap=Bitmap.createBitmap(icon,0,0,icon.getWidth(),icon.getHeight(),matrix,true);
        }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(canvas);
        drawPoint(canvas);
        drawRateIcon(canvas);
    }
    private void drawRateIcon(Canvas canvas){
        canvas.drawBitmap(bitmap,40*unutDP,40*unutDP,null);
    }
    private void drawPoint(Canvas canvas){
        paint.setColor(Color.parseColor("#ABF8FC"));
        // No dot while the newest point is within 5 px of the left edge.
        if(point.x>5){
            canvas.drawCircle(point.x, point.y,  2 * unutDP, paint);
        }
    }
    /**
     * drawPath zeroes this on every draw, including draws from icon ticks, so a value shapes the
     * trace only if a refreshRun tick reads it before the next redraw.
     */
    public void updateValue(int value){
        heartValue=value;

    }
    private void drawGrid(Canvas canvas){
        paint.setStrokeWidth(1*unutDP);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAlpha(128);
        for(int i=0,len=number; i<=len; i++){
            canvas.drawLine(size*i,0,size*i,WH[1],paint);

        }
        for(int i=0, len=WH[1]/size; i<=len; i++){
            canvas.drawLine(0,size*i,WH[0],size*i,paint);

        }

    }
    private void drawPath(Canvas canvas){
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2*unutDP);
        canvas.drawPath(path,paint);
        heartValue=0;
    }
    private boolean isRunning=false;
    public void start(){
        if(isRunning) return;
        isRunning=true;
        // The trace begins 200 ms after the icon pulse; isRunning blocks duplicate loops.
        handler.postDelayed(refreshRun,200);
        handler.post(run);
        invalidate();
    }
    public void stop(){
        isRunning=false;
        path.reset();
        // Resets the sweep to x = -10 px with the dot on the middle line, taken from WH.
        timeAxis=-10;
        point.x=timeAxis;
        point.y=WH[1]/2;
        // Clearing every Handler message stops both runnables before the icon returns to 36 dp.
        handler.removeCallbacksAndMessages(null);
        invalidate();
        handler.removeCallbacks(run);
        Matrix matrix=new Matrix();
        matrix.setScale(36*unutDP/icon.getWidth(),36*unutDP/icon.getWidth());
        bitmap=Bitmap.createBitmap(icon,0,0,icon.getWidth(),icon.getHeight(),matrix,true);
        invalidate();
    }
}
