/*
 * Static UI helpers: toasts that may be requested from any thread using the context saved by
 * initContext, dp-to-pixel conversion, and a screenshot of an activity's window with top and
 * bottom strips removed. The screenshot uses dip2px to turn its cut sizes into pixels.
 */
package com.example.nplibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * 界面工具：无上下文的Toast、尺寸换算、截屏
 */
public class ViewUtil {

	private static Context context;
	/**
	 * Bound to the main looper, so toasts posted from other threads run on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private ViewUtil() {
	}

	/**
	 * 初始化Toast所用的上下文（保存Application上下文，不持有界面）
	 * @param ctx
	 */
	public static void initContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * Uses the saved context, so initContext must have run first, as for toast(String).
	 */
	public static void toast(int resId) {
		toast(context, resId);
	}

	public static void toast(Context ctx, int resId) {
		show(ctx, ctx.getString(resId));
	}

	public static void toast(String msg) {
		show(context, msg);
	}

	private static void show(final Context ctx, final CharSequence msg) {
		// 可在任意线程调用，Toast总在主线程弹出
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 截取界面，去掉顶部top dp与底部bottom dp（标题栏、菜单栏）
	 * @param activity
	 * @param top 顶部裁掉的高度(dp)
	 * @param bottom 底部裁掉的高度(dp)
	 * @return 截图
	 */
	public static Bitmap takeScreenShot(Activity activity, int top, int bottom) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(full));
		// Both cuts are clamped so at least one row remains: height 1920 at density 2 with top 25
		// and bottom 48 cuts 50 and 96 rows, leaving 1774.
		int cutTop = Math.min(dip2px(activity, top), height - 1);
		int cutBottom = Math.min(dip2px(activity, bottom), height - 1 - cutTop);
		Bitmap bmp = Bitmap.createBitmap(full, 0, cutTop, width, height - cutTop - cutBottom);
		// createBitmap can hand back the source itself when nothing is cut, so full is recycled
		// only when a new bitmap came back.
		if (bmp != full) {
			full.recycle();
		}
		return bmp;
	}
}
