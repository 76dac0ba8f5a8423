/*
 * Keeps one process-wide helper that holds a single non-cancellable ProgressDialog reference.
 * Every showLoading overload ends in the String version, which builds and shows a fresh dialog on
 * the UI thread and stores it; cancel dismisses whatever is stored and clears the field.
 */
package obronix.common.ylesmart.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import obronix.common.ylesmart.R;

public class LoadDialogUtil {
    private static LoadDialogUtil loadDialog = null;
    private ProgressDialog progressDialog = null;

    private LoadDialogUtil() {
    }

    public static LoadDialogUtil getLoadDialogUtil() {
        if (loadDialog == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (Void.class) {
                if (loadDialog == null) {
                    loadDialog = new LoadDialogUtil();
                }
            }
        }
        return loadDialog;
    }

    private void show(String msg) {
        progressDialog.setMessage("");
    }

    public void showLoading(Activity activity) {
        showLoading(activity, R.string.read_data);
    }

    public void showLoading(final Activity activity, final String msg) {
        // Built, shown and configured on the UI thread, so any thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.show();
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    public void showLoading(Activity activity, int msg) {
        showLoading(activity, activity.getString(msg));
    }

    /**
     * Runs on the caller's thread and sees the field as it is at that moment; a showLoading still
     * queued on the UI thread sets the field afterwards.
     */
    public void cancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
