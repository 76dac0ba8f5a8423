/*
 * Fragment base whose onCreateView inflates the layout from loadPageXmlId into contentView and
 * only then calls initPage, so view lookups through $View work from initPage onward and fail
 * before it.
 */
package com.example.nplibrary.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面基类：加载loadPageXmlId()布局为contentView，然后initPage()
 */
public abstract class BasePage extends Fragment {

	protected View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(loadPageXmlId(), container, false);
		initPage();
		return contentView;
	}

	/**
	 * 页面布局
	 * @return 布局文件ID
	 */
	protected abstract int loadPageXmlId();

	/**
	 * 初始化页面控件
	 */
	protected abstract void initPage();

	protected <T extends View> T $View(int id) {
		// Unchecked cast to the type the caller assigns to; a wrong type throws ClassCastException
		// there.
		return (T) contentView.findViewById(id);
	}
}
