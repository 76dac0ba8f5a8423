/*
 * Static error log that writes only while the public Debug flag is set; the flag starts false.
 */
package no.nordicsemi.android.helper;

import android.util.Log;

/**
 * Log of the DFU helper, written only while Debug is on (OTAHelper.enableDebug).
 */
public class Logger {
    public static boolean Debug = false;

    public static void e(String tag, String msg) {
        if (Debug) Log.e(tag, msg);
    }
}
