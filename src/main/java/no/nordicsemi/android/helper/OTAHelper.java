/*
 * Runs a firmware update over Bluetooth with the Nordic DFU library and forwards its progress to
 * one OTACallback. startOTA registers the shared progress listener, stores the context and
 * callback in the singleton's fields, then configures and starts DfuService with the zip file. The
 * listener turns each service event into a State, a percent string, onSuccess or onFailure, and on
 * completion, abort or error unregisters itself using the stored context. Each startOTA call
 * overwrites those fields, so later events report to the newest callback.
 */
package no.nordicsemi.android.helper;

import android.content.Context;
import android.os.Build;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class OTAHelper {
    private Context context;
    private OTACallback otaCallback;

    /**
     * Created eagerly when the class loads; every getInstance call returns this one object.
     */
    private static OTAHelper helper = new OTAHelper();

    public static OTAHelper getInstance() {
        return helper;
    }

    private OTAHelper() {
    }

    public static void enableDebug(boolean debug) {
        Logger.Debug = debug;
    }

    public void startOTA(Context context, final File upload, final String deviceAddress, OTACallback callback) {
        Logger.e("debug_start", "startOTA");
        // Registered before the service starts so the first events reach the listener; the
        // matching unregister happens in the terminal callbacks.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
        this.context = context;
        this.otaCallback = callback;
        // Keeps no bond, does not force DFU, asks for a packet receipt notification every 10
        // packets, and enables the buttonless Secure DFU path.
        final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName("device")
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(10)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // The service shows its progress on the library's notification channel, made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        starter.setZip(upload.getPath());
        starter.start(context, DfuService.class);
    }

    // OTA进度回调
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            // Each handler skips the callback when it is null, so with no callback set the events
            // are dropped silently.
            if (otaCallback != null) otaCallback.onCurrentState(State.Connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onCurrentState(State.Starting_DFU);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onCurrentState(State.Starting_bootloader);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onCurrentState(State.Validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onCurrentState(State.Disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onSuccess();
            // Unregisters after reporting, using the context saved in startOTA.
            DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            if (otaCallback != null) otaCallback.onFailure();
            DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Only the percent reaches the caller, as a decimal string such as "42"; speed and
            // part counts are ignored.
            if (otaCallback!=null) otaCallback.onProgress(String.format("%d",percent));
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (otaCallback != null) otaCallback.onFailure();
            DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
        }
    };
}
