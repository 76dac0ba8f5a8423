/*
 * Edits a stored SOS record made of a message and three name/phone contacts. initAfterCreate loads
 * the record from shared preferences and fills seven text fields from it, and submit copies the
 * fields back into the same object and saves it. The shown code keeps the record only in
 * preferences and sends nothing to a BLE device.
 */
package obronix.common.ylesmart.user.setting;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.base.BleController;
import obronix.common.bledevice.bean.SosData;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceSosData;

public class SOSSettingUI extends BleController {

    private EditText user_sos, name1, name2, name3, phone1, phone2, phone3;
    /**
     * Loaded once in initAfterCreate and then changed in place and saved by submit.
     */
    private SosData sosData = null;

    @Override
    public int loadLayout() {
        return R.layout.ui_sos_setting;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, "SOS设置", null);

        setTitlieBarColor(Color.parseColor("#FFFFFF"));
        initTitleIcon(R.mipmap.icon_back,0);
        user_sos = $View(R.id.user_sos);

        name1 = $View(R.id.name1);
        name2 = $View(R.id.name2);
        name3 = $View(R.id.name3);

        phone1 = $View(R.id.phone1);
        phone2 = $View(R.id.phone2);
        phone3 = $View(R.id.phone3);

        sosData = SharePreferenceSosData.readShareMember(this);
        updateUI(sosData);
    }

    private void updateUI(SosData sosData) {
        // A null record leaves every field empty. A null contact leaves only its own name and
        // phone fields empty.
        if (sosData != null) {
            user_sos.setText(TextUtils.isEmpty(sosData.msgContent) ? "" : sosData.msgContent);
            if (sosData.contactses1 != null) {
                name1.setText(sosData.contactses1.name);
                phone1.setText(sosData.contactses1.phone);
            }
            if (sosData.contactses2 != null) {
                name2.setText(sosData.contactses2.name);
                phone2.setText(sosData.contactses2.phone);
            }
            if (sosData.contactses3 != null) {
                name3.setText(sosData.contactses3.name);
                phone3.setText(sosData.contactses3.phone);
            }
        }

    }

    /**
     * The View argument lets this method serve as a click handler.
     */
    public void submit(View vew) {
        // Only the message is trimmed. All three contacts are replaced on each submit, even when
        // their fields are empty.
        sosData.msgContent = user_sos.getText().toString().trim();
        sosData.contactses1 = new SosData.PrivateContacts(name1.getText().toString(), phone1.getText().toString());
        sosData.contactses2 = new SosData.PrivateContacts(name2.getText().toString(), phone2.getText().toString());
        sosData.contactses3 = new SosData.PrivateContacts(name3.getText().toString(), phone3.getText().toString());
        SharePreferenceSosData.saveShareMember(this, sosData);

        ViewUtil.toast("提交成功");
    }


}
