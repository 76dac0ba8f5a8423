/*
 * Shows the app version name and the device firmware version, prefixed with "V". The firmware
 * version is read from App.devceLocalFirmware, and submitIdea opens the SubmitIdea screen.
 */
package obronix.common.ylesmart.user.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;

public class AboutUI extends BleController {

	private BleManager bleManager = BleManager.getBleManager();
	private TextView device_version;

	@Override
	public int loadLayout() {
		return R.layout.ui_about;
	}

	@Override
	public void initAfterCreate() {
		setRootBg(R.drawable.full_bg_user_info);
		initTitleTxt(null, R.string.about_title, null);
		initTitleIcon(R.mipmap.icon_back, 0);

		TextView app_version = $View(R.id.app_version);
		device_version = $View(R.id.device_version);

		app_version.setText(App.getVersionName());
		// App.devceLocalFirmware must be non-null when this screen is created, or this line throws
		// NullPointerException.
		device_version.setText("V" + App.devceLocalFirmware.version);
	}

	public void submitIdea(View view) {
		startActivity(new Intent(this, SubmitIdea.class));
	}
}
