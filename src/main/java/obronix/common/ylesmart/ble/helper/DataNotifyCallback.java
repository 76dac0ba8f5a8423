/*
 * Declares a listener that is handed raw data-notification bytes.
 */
package obronix.common.ylesmart.ble.helper;

public interface DataNotifyCallback {

    public void onDataNotify(byte[] data);
}
