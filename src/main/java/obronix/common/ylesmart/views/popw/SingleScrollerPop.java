/*
 * Builds a bottom-anchored picker with one wheel. getPop wraps the activity, and showPicker
 * inflates the layout, fills the wheel and shows the window. showTitleWithValue must come after
 * showPicker, since it uses the title view and the list that showPicker stores. The selected flag
 * lets the dismiss listener tell the ok button's dismissal from every other one.
 */
package obronix.common.ylesmart.views.popw;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

import obronix.common.ylesmart.R;

/**
 * Popup at the bottom of the screen with a title, one non-looping wheel over a caller-supplied
 * list of strings and cancel/ok. Ok reports the chosen index through ClickCallback.onSelect;
 * cancel, or any other way of closing it, reports onCancel.
 */
public class SingleScrollerPop {
    private FragmentActivity activity;
    private PopupWindow popupWindow;
    private WheelView valueView;
    private TextView titleView;
    private ArrayList<String> datas;
    private ClickCallback callback;
    /**
     * Set only by the ok button and never cleared.
     */
    private boolean selected = false;

    private SingleScrollerPop(FragmentActivity activity) {
        this.activity = activity;
    }

    public static SingleScrollerPop getPop(FragmentActivity activity) {
        return new SingleScrollerPop(activity);
    }

    /**
     * Shows the popup over the anchor's window. The list is only read, so shared lists may be
     * passed.
     */
    public SingleScrollerPop showPicker(View anchor, ArrayList<String> datas, ClickCallback callback) {
        this.datas = datas;
        this.callback = callback;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_single_scroller, null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        valueView = (WheelView) contentView.findViewById(R.id.valueView);
        valueView.setWheelAdapter(new ArrayWheelAdapter(activity));
        valueView.setSkin(WheelView.Skin.Holo);
        // Five rows are visible at once. Without looping, the wheel stops at the first and last
        // entries.
        valueView.setWheelSize(5);
        valueView.setLoop(false);
        valueView.setWheelData(datas);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss, because dismissing runs the dismiss listener, which
                // would otherwise report onCancel as well.
                selected = true;
                popupWindow.dismiss();
                // The wheel keeps its position after the window closes, so the index is read here,
                // after dismissal.
                SingleScrollerPop.this.callback.onSelect(valueView.getCurrentPosition());
            }
        });
        // The last argument makes the popup focusable, so it takes key input and the back key can
        // close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Color 0 is fully transparent. PopupWindow relies on a background drawable to close on
        // touches outside it on older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected)
                    SingleScrollerPop.this.callback.onCancel();
            }
        });
        // The anchor only supplies the window; the popup sits at the bottom edge with no offset.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        return this;
    }

    /**
     * title is a string resource id. The entry equal to value is selected; an unmatched value
     * selects len/4, as ScrollValueDialog does.
     */
    public SingleScrollerPop showTitleWithValue(int title, String value) {
        titleView.setText(title);
        int len = datas.size();
        // This is the fallback when nothing matches: 10 entries give index 2, while 3 entries or
        // an empty list give 0. The loop has no break, so with duplicates the last equal entry
        // wins.
        int index = len / 4;
        for (int i = 0; i < len; i++) {
            if (datas.get(i).equals(value)) {
                index = i;
            }
        }
        valueView.setSelection(index);
        return this;
    }

    /**
     * Both methods are empty, so callers override only the one they need.
     */
    public static class ClickCallback {

        public void onSelect(int index) {

        }

        public void onCancel() {

        }
    }
}
