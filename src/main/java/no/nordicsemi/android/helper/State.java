/*
 * DFU stages in the order a run passes through them.
 */
package no.nordicsemi.android.helper;

/**
 * Stages of a DFU run that OTAHelper reports through OTACallback.onCurrentState.
 */
public enum State {
    Connecting, Starting_DFU, Starting_bootloader, Validating, Disconnecting
}
