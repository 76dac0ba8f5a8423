/*
 * Calls LoadDialogUtil's singleton twice from a worker thread on a BloodHistory screen. It then
 * idles the main looper, checks that the latest dialog is showing, and checks that one cancel
 * hides it.
 */
package obronix.common.ylesmart.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obronix.common.ylesmart.measure.BloodHistory;

/** The loading spinner: shown from any thread, dismissed by cancel. */
@RunWith(RobolectricTestRunner.class)
public class LoadDialogUtilTest {

    @Test
    public void loadingShownFromAWorkerThreadShowsAndCancels() throws Exception {
        final BloodHistory ui = Robolectric.setupActivity(BloodHistory.class);
        // Holds anything the worker throws, since an exception on that thread would not fail the
        // test on its own.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadDialogUtil.getLoadDialogUtil().showLoading(ui, "one");
                    LoadDialogUtil.getLoadDialogUtil().showLoading(ui, "two");
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        worker.start();
        // Joined before the check, so failure[0] is final when read.
        worker.join();
        assertNull(failure[0]);
        // Runs whatever the worker posted to the main thread, where the dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog from the last showLoading call; a single cancel must hide it.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        LoadDialogUtil.getLoadDialogUtil().cancel();
        assertFalse(shown.isShowing());
    }
}
