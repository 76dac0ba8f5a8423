/*
 * Checks the sharing path on the blood history screen. After the stores are reset, a click on the
 * screen's rightLayout must start a chooser that wraps a send intent. The image that intent
 * carries must be readable back through the content resolver.
 */
package obronix.common.ylesmart.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import obronix.common.ylesmart.R;
import obronix.common.ylesmart.measure.BloodHistory;
import obronix.common.ylesmart.measure.HealthTestSupport;

/** The share icon hands a screenshot of the screen to the system's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so every run starts from reset stores.
        HealthTestSupport.resetStores();
    }

    @Test
    public void shareIconHandsTheScreenshotToTheShareSheet() throws Exception {
        BloodHistory ui = Robolectric.setupActivity(BloodHistory.class);

        ui.findViewById(R.id.rightLayout).performClick();

        // Robolectric records the started intent instead of launching it, so the outer one must be
        // the chooser and the real send intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ui.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri is required, and decoding the stream proves that the shared item holds a
        // real bitmap and is not only an address.
        assertEquals("content", image.getScheme());
        try (InputStream in = ui.getContentResolver().openInputStream(image)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
