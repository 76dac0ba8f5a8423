package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Stand-in for the wheel picker library's WheelView (com.wx.wheelview, not served by a registry):
 * a scroll wheel over the adapter's strings, built on the platform NumberPicker. The picked
 * position is the index into the data, also when the wheel loops.
 */
public class WheelView extends NumberPicker {

    public enum Skin {
        Holo
    }

    private ArrayWheelAdapter adapter;
    private Skin skin;
    private int wheelSize;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Picking is by scrolling only: no keyboard over the shown value.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Skin and wheel size are stored but never read, so unlike the library they change neither the
     * look nor the number of rows shown.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }

    public void setLoop(boolean loop) {
        setWrapSelectorWheel(loop);
    }

    public void setWheelData(List<String> data) {
        adapter.setData(data);
        int count = adapter.getCount();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = adapter.getItem(i);
        }
        // The labels are cleared first, so a longer list never meets the old range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(count - 1, 0));
        setDisplayedValues(count > 0 ? labels : null);
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public void setSelection(int position) {
        setValue(position);
    }
}
