/*
 * Declares a listener that is handed raw bytes from a data read.
 */
package obronix.common.ylesmart.ble.helper;

public interface DataReadCallback {

    public void onDataRead(byte[] data);
}
