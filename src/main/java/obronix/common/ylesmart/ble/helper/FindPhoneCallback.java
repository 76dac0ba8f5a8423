/*
 * Declares a listener that is handed raw bytes through onFindReceiver.
 */
package obronix.common.ylesmart.ble.helper;

public interface FindPhoneCallback {

    public void onFindReceiver(byte[] data);
}
