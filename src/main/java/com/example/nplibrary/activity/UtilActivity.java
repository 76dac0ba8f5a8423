/*
 * Supplies activity helpers: a casting view lookup, string lookup, toasts shown on the UI thread
 * immediately or after a delay, starting another activity by class with an optional finish, and
 * overridable window flags and title click handlers. The delayed toast schedules through a Handler
 * and then reuses the immediate toast, so both paths end in the same display call.
 */
package com.example.nplibrary.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

public class UtilActivity extends FragmentActivity{
	
	protected <T extends View> T $View(int id){return (T)findViewById(id);}
	protected String $str(int id){return getString(id);}
	/**
	 * 获取UI对象
	 * @return
	 */
	public FragmentActivity getUI(){return this;}
	/**
	 * 弹出提示消息
	 * @param msg
	 */
	public final void toast(int msg){
		toast(getString(msg));
	}
	public final void toast(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getUI(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 延迟Toast弹出
	 * @param msg
	 * @param after 延迟毫秒
	 */
	public final void toast(final String msg,int after){
		// new Handler() binds to the calling thread's Looper, so this overload has to be called
		// from a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast(msg);
			}
		},after);
	}
	public final void toast(int msg,int after){
		toast(getString(msg), after);
	}
	
	
	
    /**
     * 跳转到目标界面并finish当前界面
     * @param clz
     */
    public void jumpAndFinsh(Class<?> clz){
        jump(clz);
        finish();
    }
    public void jump(Class<?> clz){
        // A null class is ignored, so jumpAndFinsh(null) only finishes the current screen.
        if(clz != null){
            startActivity(new Intent(UtilActivity.this, clz));
        }
    }
    
    /**
     * 控制全屏
     * @return
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 控制头部
     * true:隐藏头部
     * false:显示头部
     * 
     * @return 是否隐藏头部
     */
    public boolean isNoTitle() {
        return true;
    }

    /**
     * 返回
     *
     * @param view
     */
    public void onLeftClick(View view) {
        finish();
    }
    
    /**
     * 右侧点击
     *
     * @param view
     */
    public void onRightClick(View view) {
        
    }










}
