/*
 * LinearLayout that acts as its own click listener: onTouchEvent records where the press went
 * down, onClick restarts the ripple and forwards the click to OnClickConfirmListener, and
 * dispatchDraw paints one ripple frame over the children and schedules the next until the circle
 * covers the view.
 */
package com.example.ripples;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.ripples.listener.OnClickConfirmListener;

/**
 * 点击时通知OnClickConfirmListener，并从触点扩散水波纹
 */
public class RippleLinearLayout extends LinearLayout implements View.OnClickListener {

	private static final int DURATION = 200;
	private static final int FRAME = 16;

	private OnClickConfirmListener onClickConfirmListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y;
	/**
	 * -1 means no ripple is running; otherwise it counts the frames drawn so far.
	 */
	private int frame = -1;

	public RippleLinearLayout(Context context) {
		this(context, null);
	}

	public RippleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(0x33000000);
		setClickable(true);
		// An outside setOnClickListener would replace this listener and stop both the ripple and
		// the confirm callback.
		super.setOnClickListener(this);
	}

	public void setOnClickConfirmListener(OnClickConfirmListener listener) {
		this.onClickConfirmListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		frame = 0;
		invalidate();
		if (onClickConfirmListener != null) {
			onClickConfirmListener.onConfirmClick(this);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (frame >= 0) {
			// Distance to the farthest corner: in a 100x50 view touched at (20,10) it is hypot(80,
			// 40), about 89.4.
			float max = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
			float radius = max * Math.min(1f, (frame * FRAME) / (float) DURATION);
			canvas.drawCircle(x, y, radius, paint);
			// Each frame adds 16 ms of a 200 ms run; at frame 13 (208 ms) the circle is full and
			// the ripple ends, so it is drawn 14 times.
			frame = frame * FRAME >= DURATION ? -1 : frame + 1;
			postInvalidateDelayed(FRAME);
		}
	}
}
