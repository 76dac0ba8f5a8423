/*
 * Builds each screen inside a shared root layout with a title bar. onCreate applies the title and
 * fullscreen window flags, runs the inserAfterCreate hook, sets the root layout, caches the title
 * views, inflates the subclass layout into the content area and then calls initAfterCreate. The
 * title methods show, hide or fill the cached left, center and right views, and onResume calls
 * changeBG then initSelf. Toasts pass through a Handler created with the instance before reaching
 * the UI thread. onDestroy drops pending posts and clears that Handler.
 */
package com.example.nplibrary.controller;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nplibrary.R;
import com.example.nplibrary.util.ViewUtil;

public abstract class BaseController extends FragmentActivity{
	private RelativeLayout rootLayout = null;
	private RelativeLayout windows = null;		
	private RelativeLayout contentLayout;		
	private ImageView leftIcon,rightIcon;		
	private TextView rightText,leftText;

	private Handler handler;

	public BaseController() {
		super();
		// The Handler is made in the constructor, so it binds to the Looper of the thread that
		// creates the activity.
		this.handler = new Handler();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, so both window flags are applied
		// before the root layout is set.
		if(isNoTitle()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if(isFullScreen())
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// This hook runs before any layout is set, so overrides must not touch the cached view
		// fields, which are still null here.
		inserAfterCreate();
		setContentView(R.layout.controller_root);//默认布局
		
		windows=$View(R.id.windows_id); //背景View
		rootLayout = $View(R.id.controller_root);

		contentLayout = $View(R.id.contentLayout);//内容View
		leftIcon = $View(R.id.leftIcon);//左侧图标
		rightIcon=$View(R.id.rightIcon);//右侧图标
		leftText = $View(R.id.leftText);
        rightText = $View(R.id.rightText);
		
		//加载自定义View
		LayoutInflater inflater = LayoutInflater.from(this);
		// Passing contentLayout as the parent attaches the inflated views to it, so $View finds
		// them the same way as the title views.
		inflater.inflate(loadLayout(), contentLayout);
		ViewUtil.initContext(this);//初始化ViewUtil中的上下文
		// initAfterCreate comes last, after the subclass layout is attached, so its views can be
		// looked up there.
		initAfterCreate();
	}
	public void inserAfterCreate() {
		
	}
	/**
	 * 背景资源
	 * @param bgId
	 */
	public void setRootBg(int bgId) {
		rootLayout.setBackgroundResource(bgId);
	}
	public void setWindowBg(int bgId){
		windows.setBackgroundResource(bgId);
	}
	
	/**
	 * 控制头部
	 * true:隐藏头部
	 * false:显示头部
	 * @return 是否隐藏头部
	 */
	public boolean isNoTitle() {
		return true;
	}
	
	/**
	 * 控制全屏
	 * @return 是否全屏
	 */
	public boolean isFullScreen() {
		return false;
	}
	
	/**
	 * 控制头部显示/隐藏
	 * true:显示头部
	 * false:隐藏头部
	 * @param isShow 是否显示
	 */
	public void enableTitleBar(boolean isShow){
		// Hiding uses GONE, so the title bar gives up its space instead of leaving a blank band.
		View view = $View(R.id.titleBar);
		view.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	/**
	 * 设置标题栏颜色
	 * @param color
	 */
	public void setTitlieBarColor(int color){
		$View(R.id.titleBar).setBackgroundColor(color);
	}
	public void setTitlieColor(int color){
		((TextView)$View(R.id.centerText)).setTextColor(color);
	}
	/**
	 * 设置标题文字内容
	 * @param left 左侧文字
	 * @param center 中间文字
	 * @param right 右侧文字
	 */
	public void initTitleTxt(int left,int center,int right){
		// Only this integer overload also shows leftLayout; each of the three IDs goes through
		// getString, so each must name an existing string resource.
		$View(R.id.leftLayout).setVisibility(View.VISIBLE);
		initTitleTxt($str(left), $str(center), $str(right));
	}
	/**
	 * 
	 * @param left 左侧文字对象
	 * @param center 中间字符串ID
	 * @param right 右侧文字对象
	 */
	public void initTitleTxt(String left,int center,String right){
		initTitleTxt(left,$str(center),right);
	}
	/**
	 * 占位图形是否显示
	 * @param showLeft 是否显示左边icon
	 * @param showRight 是否显示右边icon
	 */
	public void initTitleIcon(boolean showLeft,boolean showRight){
		leftIcon.setVisibility(showLeft?View.VISIBLE:View.GONE);
		rightIcon.setVisibility(showRight?View.VISIBLE:View.GONE);
	}
	/**
	 * 右侧点击
	 * @param view 右侧按钮
	 */
	public void onRightClick(View view){
		
	}
	/**
	 * 初始化占位图形
	 * @param leftIconId 左侧图形ID
	 * @param rightIconId 右侧图形ID
	 */
	public void initTitleIcon(int leftIconId,int rightIconId){
		// A zero ID means no icon, so that icon is hidden rather than set. For example, passing 0
		// and a nonzero right ID hides the left icon and shows the right one. leftLayout is made
		// visible only for a nonzero left ID and is never hidden here.
		if(leftIconId!=0){
			$View(R.id.leftLayout).setVisibility(View.VISIBLE);
			leftIcon.setImageResource(leftIconId);
			leftIcon.setVisibility(View.VISIBLE);
		}else{
			leftIcon.setVisibility(View.GONE);
		}
		if(rightIconId!=0){
			rightIcon.setImageResource(rightIconId);
			rightIcon.setVisibility(View.VISIBLE);
		}else{
			rightIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置标题文字内容
	 * @param left 左侧文字对象
	 * @param center 中间字符串对象
	 * @param right 右侧字符串对象
	 */
	public void initTitleTxt(String left,String center,String right){
		// A null or empty left or right text hides its view, while the center view is made visible
		// whatever text it gets.
		leftText.setVisibility(TextUtils.isEmpty(left)?View.GONE:View.VISIBLE);
		leftText.setText(left);
		//设置中间文字
		TextView cv = $View(R.id.centerText);
		cv.setVisibility(View.VISIBLE);
		cv.setText(center);
		//设置右侧文字
		rightText.setVisibility(TextUtils.isEmpty(right)?View.GONE:View.VISIBLE);
		rightText.setText(right);
	}
	
	/**
	 * 加载布局文件
	 * @return 布局文件ID
	 */
	public abstract int loadLayout();
	/**
	 * 初始化自定义布局中的控件
	 */
	public abstract void initAfterCreate();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both hooks run on every resume, not only the first, so an override runs again each time
		// the screen comes back to the foreground.
		changeBG();
		initSelf();
	}
	/**
	 * onResume时改变背景
	 */
	public void changeBG(){
		
	}
	/**
	 * 初始化
	 */
	protected void initSelf(){
		
	}
	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
	 * assignment, not inside this method.
	 */
	protected <T extends View> T $View(int id){
        return (T) findViewById(id);
    }
    protected String $str(int id){
        return getString(id);
    }
    
    /**
     * 自动绑定返回上一界面
     * @param view
     */
    public void back(View view){
    	finish();
    }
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
	 // The Runnable is queued on the Handler's thread and then handed to runOnUiThread, so a call
	 // from a background thread still shows the toast on the UI thread.
	 handler.post(new Runnable() {
		 @Override
		 public void run() {
			 runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 Toast.makeText(getUI(), msg, Toast.LENGTH_SHORT).show();
				 }
			 });
		 }
	 });
 }
 /**
  * 延迟Toast弹出
  * @param msg
  * @param after 延迟毫秒
  */
 public final void toast(final String msg,int after){
	 // after is a delay in milliseconds. For example, toast(msg, 2000) shows the message about two
	 // seconds later, unless onDestroy removes the pending post first.
	 handler.postDelayed(new Runnable() {
		 @Override
		 public void run() {
			 runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 Toast.makeText(getUI(), msg, Toast.LENGTH_SHORT).show();
				 }
			 });
		 }
	 }, after);
 }
 public final void toast(int msg,int after){
	toast(getString(msg), after);
 }
 
 @Override
 protected void onDestroy() {
	 super.onDestroy();
	 if (handler != null) {
		 // A null token removes every pending callback and message, so toasts still queued at
		 // destruction never show.
		 handler.removeCallbacksAndMessages(null);
		 this.handler = null;
	 }
 }
}
