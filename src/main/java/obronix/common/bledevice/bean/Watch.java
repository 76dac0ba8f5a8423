/*
 * BLE device subclass for the watch. The copy constructor carries over the name, MAC, advertising
 * string and signal strength from a scanned BleDevice.
 */
package obronix.common.bledevice.bean;

import com.sytero.blemanager.BleDevice;

public class Watch extends BleDevice {
    public static final int TYPE_SYD = 2;
    public static final int TYPE_YLSMART= 1;
    private static int type = TYPE_YLSMART;

    public Watch(String name, String mac) {
        super(name, mac);
    }

    public Watch(BleDevice device) {
        super(device.getName(), device.getMac());
        setAdvStr(device.getAdvStr());
        setRssi(device.getRssi());
    }


    /**
     * Returns a watch with a fixed name and address, without scanning.
     */
    public static Watch debugWatch() {
        return new Watch("ss","EB:F6:DE:58:E2:B9");
    }

    @Override
    public String toString() {
        return "Watch{} "+super.toString();
    }
}
