/*
 * Shows a titled, non-looping wheel over a list of strings supplied by the caller. showWithData
 * shows the dialog, loads the list, sets the title from a string resource id and selects the entry
 * equal to the given value. OK closes the dialog and reports the selected index to onGetTime, and
 * Cancel closes it and calls onCancel; subclasses override both.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

import obronix.common.ylesmart.R;

public class ScrollValueDialog extends Dialog {
    private WheelView valueView;
    private TextView titleView;

    public ScrollValueDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_value_scroller);

        valueView = $View(R.id.valueView);
        titleView = $View(R.id.title);
        setWheel(valueView);
    }

    protected <T extends View> T $View(int id) {
        return (T) findViewById(id);
    }

    private void setWheel(WheelView wheelView) {
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setWheelSize(5);
        wheelView.setLoop(false);
        setCanceledOnTouchOutside(false);
        $View(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onCancel();
            }
        });
        $View(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // The callback gets an index into the list passed to showWithData, not the string
                // itself.
                onGetTime(valueView.getCurrentPosition());
            }
        });
    }

    public ScrollValueDialog showWithData(int title, ArrayList<String> datas, String value) {
        // Must come before the wheel calls, because the first show runs onCreate, which creates
        // valueView and titleView.
        show();
        valueView.setWheelData(datas);
        titleView.setText(title);
        int len = datas.size();
        // Fallback when value is absent: for a list of 10 entries the wheel lands on index 2, and
        // an empty list gives 0.
        int index = len/4;
        for (int i = 0; i < len; i++) {
            if (datas.get(i).equals(value)) {
                index = i;
            }
        }
        valueView.setSelection(index);
        return this;
    }

    public void onGetTime(int position) {

    }

    public void onCancel() {

    }
}
