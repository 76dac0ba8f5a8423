/*
 * Displays download progress text with two buttons; either button closes the dialog via cancel and
 * then calls its own hook, onLeftClick or onRightClick, which subclasses override. updataPro may
 * be called from any thread because it posts the text change to the UI thread of the Activity
 * passed in. It needs the dialog to have been shown once so the progress view exists.
 */
package obronix.common.ylesmart.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obronix.common.ylesmart.R;

public class DownloadProgressDialog extends Dialog {
    private TextView progress;
    /**
     * Must be an Activity, because both updataPro overloads cast it to post work to its UI thread.
     */
    protected Context mContext;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_progress);
        // Filled on the first show, which runs onCreate; before that, updataPro has no view to
        // write to.
        progress = (TextView) findViewById(R.id.progress);

        ((Button) findViewById(R.id.cancel_btn)).setText(R.string.cancel);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onLeftClick();
            }
        });
        ((Button) findViewById(R.id.ok_btn)).setText("后台运行");
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onRightClick();
            }
        });
    }

    public void onLeftClick() {
    }

    public void onRightClick() {
    }

    public void updataPro(final String pro) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setText(pro);
            }
        });
    }

    public DownloadProgressDialog showDialog() {
        show();
        return this;
    }

    public void updataPro(final int pro) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setText(pro);
            }
        });
    }
}
