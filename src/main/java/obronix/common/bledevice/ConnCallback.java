/*
 * Listener through which changes in a connection's BleConnState are reported to a single method.
 */
package obronix.common.bledevice;

import com.sytero.blemanager.BleConnState;

public interface ConnCallback {

	public void onConnState(BleConnState state);
}
