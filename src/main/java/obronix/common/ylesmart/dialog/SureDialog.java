/*
 * Asks the user to confirm with a message and two buttons. The ok button closes the dialog and
 * calls onSure, which every subclass must supply; the cancel button closes it and calls onCancel,
 * which does nothing unless overridden. Back and outside touches do not close it. The showTipss
 * overloads show the dialog first, because the views are only found in onCreate during the first
 * show, and then set the message and, in two of them, the button labels.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obronix.common.ylesmart.R;

public abstract class SureDialog extends Dialog {
    private TextView tips;
    private Button ok;
    private Button cancel;

    public SureDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_4_sure);
        tips = (TextView) findViewById(R.id.tips);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ok = (Button) findViewById(R.id.okDone);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onSure();
            }
        });
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onCancel();
            }
        });
    }

    public SureDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The cancelable argument is overridden once onCreate runs, since onCreate calls
        // setCancelable(false).
        super(context, cancelable, cancelListener);
    }

    public SureDialog showTipss(String msg, String left, String right) {
        show();
        cancel.setText(left);
        ok.setText(right);
        tips.setText(msg);
        return this;
    }

    public SureDialog showTipss(int msg, int left, int right) {
        show();
        cancel.setText(left);
        ok.setText(right);
        tips.setText(msg);
        return this;
    }

    /**
     * Leaves the button labels as the layout or an earlier call set them.
     */
    public SureDialog showTipss(int msg) {
        show();
        tips.setText(msg);
        return this;
    }

    public void onCancel() {
    }

    abstract protected void onSure();
}
