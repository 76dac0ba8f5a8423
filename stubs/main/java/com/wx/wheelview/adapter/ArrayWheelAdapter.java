package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker library's ArrayWheelAdapter (com.wx.wheelview, not served by a
 * registry): holds the strings a WheelView shows, one per position.
 */
public class ArrayWheelAdapter {
    private final Context context;
    private List<String> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public String getItem(int position) {
        return data.get(position);
    }
}
