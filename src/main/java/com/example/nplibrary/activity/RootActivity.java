/*
 * Defines a template activity whose onCreate sets the content view from the subclass layout ID,
 * then runs the optional insertInit hook, then initView, so views exist before both hooks.
 */
package com.example.nplibrary.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Activity基类
 *  * onCreate(Bundle)---{
 *      图文布局(loadLayout())
 *      插入初始化(insertInit())
 *      渲染控件(initView())
 *  }
 */
public abstract class RootActivity extends UtilActivity{
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(loadLayout());
		insertInit();
		initView();
	}
	/**
	 * 插入初始化
	 */
	protected void insertInit() {}
	/**
	 * 加载布局
	 * @return 布局文件ID
	 */
	public abstract int loadLayout();
	public abstract void initView();
	
}
