/*
 * Captures part of an activity's screen into a JPEG file named by timestamp, and opens the
 * ShareSDK one-key share dialog for an image file, using the app name as its title, text and site.
 * The file that loadShare returns can be passed to showShare.
 */
package obronix.common.ylesmart.share;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.nplibrary.util.ViewUtil;

import java.io.File;
import java.io.IOException;

import obronix.common.ylesmart.R;
import obronix.common.ylesmart.util.FileUtil;

public class ShareUtil {

    private ShareUtil() {
    }

    /**
     * 截屏分享
     */
    public static File loadShare(Activity mActivity, int top, int bottom) {
        File file = null;
        try {
            // The name is the current time in milliseconds plus .jpg. On an IOException the stack
            // trace is printed and null is returned.
            file = FileUtil.saveToFile(System.currentTimeMillis() + ".jpg", ViewUtil.takeScreenShot(mActivity, top, bottom));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void showShare(Context context, String platformToShare, File file) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(true);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setText(context.getString(R.string.app_name));
        // file must be non-null here, so a null result from loadShare has to be checked before
        // this call.
        oks.setImagePath(file.getPath());
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(context.getString(R.string.app_name));
        oks.setTitleUrl("http://sharesdk.cn");
        oks.show(context);
    }
}
