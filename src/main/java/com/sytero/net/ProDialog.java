/*
 * Untitled dialog showing only a spinner on a transparent window, which a touch outside does not
 * dismiss.
 */
package com.sytero.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class ProDialog extends Dialog {

	public ProDialog(Context context) {
		super(context);
		// Must come before setContentView; Android throws when a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
