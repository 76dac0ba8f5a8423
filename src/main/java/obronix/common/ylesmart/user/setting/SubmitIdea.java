/*
 * Feedback screen: the submit button sends the typed text together with the stored user profile to
 * the server, then shows a success toast and empties the text box.
 */
package obronix.common.ylesmart.user.setting;

import android.view.View;
import android.widget.EditText;

import com.example.nplibrary.util.ViewUtil;

import obronix.common.base.BleController;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceUserInfo;

public class SubmitIdea extends BleController {


    private EditText user_idea;

    @Override
    public int loadLayout() {
        return R.layout.ui_submit_idea;
    }

    @Override
    public void initAfterCreate() {
        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt("", getString(R.string.about_submit_idea), getString(R.string.submit));
        initTitleIcon(R.mipmap.icon_back, 0);
        user_idea = $View(R.id.user_idea);
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Given no callback, so the toast and clearing below happen without waiting for the
        // server's result, and empty text is sent as well.
        NetUtil.submitFeedback(SharePreferenceUserInfo.readShareMember(this), user_idea.getText().toString(), null);
        ViewUtil.toast(R.string.submit_success);
        user_idea.setText("");
    }
}
