/*
 * Reacts to Bluetooth adapter on/off broadcasts by starting or stopping the app's background
 * services. When the adapter turns on, it starts RunService at once and starts BleScanService one
 * second later with connFlag set. When the adapter turns off, it stops RunService and halts the
 * BleManager scan.
 */
package obronix.common.bledevice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sytero.utils.Loger;

import obronix.common.ylesmart.service.RunService;

public class BleStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
			
			int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			Intent intentGuard = new Intent(context, RunService.class);
			
			// Intermediate states such as turning on or turning off, and the ERROR default, match
			// no case and are ignored.
			switch (blueState) {
			case BluetoothAdapter.STATE_ON:
				Loger.e("debug_ble_ 蓝牙打开");
				 
				new Handler().postDelayed(
					    new Runnable() {
					        public void run() {
					        	BleScanService.connFlag = true;
					        	Intent intentBle = new Intent(context,BleScanService.class);
								context.startService(intentBle);
					        } 
					    }, 1000L);
				
				context.startService(intentGuard);
				break;
			case BluetoothAdapter.STATE_OFF:
				Loger.e("debug_ble_ 蓝牙关闭");
				
				context.stopService(intentGuard);
				BleManager.getBleManager().stopScan();
				break;
			}
		}
	}
}
