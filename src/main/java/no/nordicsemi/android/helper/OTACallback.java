/*
 * Callback base in which only onSuccess and onFailure must be written; progress and state updates
 * are ignored unless overridden.
 */
package no.nordicsemi.android.helper;

/**
 * What OTAHelper reports of a DFU run: the end (success or failure), the progress in percent and
 * each stage.
 */
public abstract class OTACallback {

    public abstract void onSuccess();

    public abstract void onFailure();

    public void onProgress(String percent) {
    }

    public void onCurrentState(State state) {
    }
}
