/*
 * Lets the user pick a start time and an end time, each from an hour wheel and a minute wheel that
 * loop around. showWithData shows the dialog and turns the four wheels to the given values. OK
 * closes the dialog and passes the four selected positions to onGetTime, and Cancel closes it and
 * calls onCancel; both hooks are meant for subclasses. Back and outside touches do not close it.
 */
package obronix.common.ylesmart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

import obronix.common.ylesmart.R;

public class ScrollTimeDialog extends Dialog {
    /**
     * Shared by all instances; index i holds i as two digits, so a wheel position equals the hour
     * or minute it shows, for example position 7 is "07".
     */
    static ArrayList<String> loadHour;
    static ArrayList<String> loadMinute;

    private WheelView startHour;
    private WheelView startMin;
    private WheelView endHour;
    private WheelView endMin;

    static {
        loadHour = new ArrayList<>();
        loadHour.clear();
        for (int i = 0; i < 24; i++) {
            loadHour.add(String.format("%02d", i));
        }

        loadMinute = new ArrayList<>();
        loadMinute.clear();
        for (int i = 0; i < 60; i++) {
            loadMinute.add(String.format("%02d", i));
        }
    }

    public ScrollTimeDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_scroller);

        // $View casts to the assigned type, so a layout id that is not a WheelView fails here with
        // ClassCastException.
        startHour = $View(R.id.startHour);
        setWheel(startHour, loadHour);
        startMin = $View(R.id.startMin);
        setWheel(startMin, loadMinute);

        endHour = $View(R.id.endHour);
        setWheel(endHour, loadHour);
        endMin = $View(R.id.endMin);
        setWheel(endMin, loadMinute);

    }

    protected <T extends View> T $View(int id) {
        return (T) findViewById(id);
    }

    private void setWheel(WheelView wheelView, ArrayList<String> data) {
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setWheelSize(5);
        wheelView.setLoop(true);
        wheelView.setWheelData(data);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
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
                // Positions are passed rather than strings; because of how the lists are laid out,
                // they are the hour and minute numbers themselves.
                onGetTime(startHour.getCurrentPosition(), startMin.getCurrentPosition(), endHour.getCurrentPosition(), endMin
                        .getCurrentPosition());
            }
        });
    }

    /**
     * Scans the whole list without stopping, so with duplicates the last match wins. If nothing
     * matches, it falls back to len/4, which is 6 for the hour list and 15 for the minute list.
     */
    private void updateWheelSelect(WheelView wheelView, ArrayList<String> datas, String data) {
        int len = datas.size();
        int index = len/4;
        for (int i = 0; i < len; i++) {
            if (datas.get(i).equals(data)) {
                index = i;
            }
        }
        wheelView.setSelection(index);
    }

    public ScrollTimeDialog showWithData(int startHour, int startMin, int endHour, int endMin) {
        // show must come first, because the first show runs onCreate, which creates the wheels
        // that the following calls move.
        show();
        updateWheelSelect(this.startHour, loadHour, String.format("%02d", startHour));
        updateWheelSelect(this.startMin, loadMinute, String.format("%02d", startMin));
        updateWheelSelect(this.endHour, loadHour, String.format("%02d", endHour));
        updateWheelSelect(this.endMin, loadMinute, String.format("%02d", endMin));
        return this;
    }

    public void onGetTime(int startHour, int startMin, int endHour, int endMin) {

    }

    public void onCancel() {

    }
}
