/*
 * Adapter base that reads every count and item straight from the caller's list on each call, so
 * edits to that list show after notifyDataSetChanged; subclasses supply getView.
 */
package com.example.nplibrary;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：持有调用者的数据列表（同一引用，改动后notifyDataSetChanged即可）
 * @param <T> 数据类型
 */
public abstract class NpAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> datas;

	public NpAdapter(Context context, ArrayList<T> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of throwing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when rows are inserted or removed.
		return position;
	}
}
