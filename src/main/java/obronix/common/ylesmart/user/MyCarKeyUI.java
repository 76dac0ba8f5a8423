/*
 * Sends car-control commands over Bluetooth LE from a screen of six buttons. Each click builds a
 * 20-byte command with one flag byte set and passes it to the shared BleManager, or shows a toast
 * when no device is connected.
 */
package obronix.common.ylesmart.user;

import android.view.View;

import com.example.nplibrary.controller.BaseController;

import obronix.common.bledevice.BleManager;
import obronix.common.ylesmart.R;

public class MyCarKeyUI extends BaseController {
    private BleManager bleManager = BleManager.getBleManager();

    @Override
    public int loadLayout() {
        return R.layout.ui_car_key;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, R.string.my_car_key, null);
        initTitleIcon(R.mipmap.icon_back, 0);

    }

    // Each control button sets its own flag byte in the 20-byte command
    public void click(View view) {
        // The array starts as all zeros, and only the index chosen by the switch becomes 0x01. For
        // example, control_3 sets bytes[4]. A view id not listed in the switch falls through and
        // sends the all-zero array.
        byte[] bytes = new byte[20];
        switch (view.getId()) {
            case R.id.control_1:
                bytes[1] = 0x01;
                break;
            case R.id.control_2:
                bytes[0] = 0x01;
                break;
            case R.id.control_3:
                bytes[4] = 0x01;
                break;
            case R.id.control_4:
                bytes[2] = 0x01;
                break;
            case R.id.control_5:
                bytes[3] = 0x01;
                break;
            case R.id.control_6:
                bytes[5] = 0x01;
                break;
        }

        controllCar(bytes);
    }

    private void controllCar(byte[] data) {
        // The connection is checked before every send, so the manager is never handed a command
        // while disconnected. The user gets a toast instead.
        if (!bleManager.isConn()) {
            toast(R.string.device_has_dis_conn);
        } else {
            bleManager.controllCar(data);
        }
    }
}
