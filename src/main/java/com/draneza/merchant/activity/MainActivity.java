/*
 * Main screen after login, with a left sliding menu, a double-press back exit and a gesture-lock
 * check when the app returns from the background. onCreate sends a user whose name is "暂无" to
 * FlashActivity; otherwise it builds the menu, subscribes to notifications and watches for screen
 * unlock. isActive is cleared in onStop when the app leaves the foreground, and onResume or an
 * unlock then opens GestureLockActivity if the lock is "已打开". An isActive notification sets the
 * flag again, and an exitSystem notification finishes the screen. onDestroy removes every
 * registration made in onCreate.
 */
package com.draneza.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.draneza.merchant.R;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.navigations.SlideMenuFragment;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.ScreenObserver;
import com.lanrovio.android.runtime.KeyListener;
import com.lanrovio.slidingmenu.SlidingMenu;
import com.lanrovio.slidingmenu.app.SlidingFragmentActivity;
import com.lanrovio.util.NotificationCenter;

public class MainActivity extends SlidingFragmentActivity{
	/**
	 * Created in powerisOpen and stopped in onDestroy.
	 */
	private ScreenObserver mScreenObserver;
	private NotificationCenter.NotificationObserver isActiveObserver, exitObserver;// onDestroy 中注销
	/**
	 * Written from lifecycle callbacks and from notification and screen observers, hence volatile;
	 * false means the gesture lock is due.
	 */
	private volatile boolean isActive = true;
	private Business homeBusiness;
	/**
	 * Static so another screen can set it before leaving the app; while true, onStop leaves
	 * isActive set.
	 */
	public static boolean openCall = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return skips every later setup step, so nothing else is registered for this
		// instance.
		if(MyApplication.getInstance().getUserInfo().getUserName().equals("暂无")){
			Intent mIntent = new Intent(this,FlashActivity.class);
			startActivity(mIntent);
			finish();
			return;
		}
		// Defaults to true; LoginActivity passes false when it skips the login form, so the
		// gesture lock is required right away.
		isActive = getIntent().getBooleanExtra(Intent.EXTRA_TEMPLATE, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root);
		CloseMe.add(this);
		// Business index 0 serves as home; the menu's open listener switches back to it.
		homeBusiness = MyApplication.getInstance().getBusiness().get(0);
		initSlideMenu();
		addIsActiveChangeListen();
		powerisOpen();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it rather than the one that created
		// this screen.
		setIntent(intent);
		//确认业务
		BizSwitchListener.perform(MyApplication.getInstance().getBusiness().get(0));
		intent.getBooleanExtra("isRefresh", false);
		NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshHome, new NotificationCenter.Notification("UNPANYMENT"));
		NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
		removeFragmentByTag(MyApplication.getInstance().getBusiness().get(2).getName());
		// GestureLockActivity.isOpen decides whether the lock screen is raised again.
		if(GestureLockActivity.isOpen){
			ActivityUtil.startActivity(this, GestureLockActivity.class);
		}
	}
	
	/** 
	 * 通过tag删除某个Fragment
	 * @param tag   
	 */  
	protected void removeFragmentByTag(String tag) {  
	    // Uses commitAllowingStateLoss so removal still runs if state has already been saved; an
	    // unknown tag commits an empty transaction.
	    FragmentManager manger = getSupportFragmentManager();  
	    try  
	    {  
	        FragmentTransaction ft = manger.beginTransaction();  
	        Fragment f = manger.findFragmentByTag(tag);  
	        if (null != f)  
	        {  
	            ft.remove(f);  
	        }  
	        ft.commitAllowingStateLoss();  
	    }   
	    catch (Exception e)   
	    {  
	        e.printStackTrace();  
	    }  
	}  
	/**解锁屏幕时，若用户开启了手势密码则打开手势锁界面*/
	private void powerisOpen(){
		// Only onUnlock acts: after a screen unlock, while isActive is still true, the lock screen
		// opens if the gesture lock is set.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener(){

			@Override
			public void onUnlock() {
				if(isActive){
					if("已打开".equals(GestureLock.getIsSetGestureLock())){
						ActivityUtil.startActivity(MainActivity.this, GestureLockActivity.class);
					}
				}
			}

			@Override
			public void onScreenOn() {
				
			}

			@Override
			public void onScreenOff() {
				
			}});
	}
	
	/**
	 * Touch on the content is disabled (TOUCHMODE_NONE), so the menu opens only through toggle,
	 * for example from itemClick.
	 */
	private void initSlideMenu(){
		// set the Behind View
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		setBehindContentView(R.layout.left_menu_frame);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// set the Behind View Fragment
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.left_menu_frame, new SlideMenuFragment())
				.commit();

		// customize the SlidingMenu
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);

		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A scroll scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.0f);
		sm.setFadeDegree(0.25f);
		// Every opening of the menu returns to the home business and sends switchToHome.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				BizSwitchListener.perform(homeBusiness);
				NotificationCenter.getDefaultCenter().send(ConstantsValue.switchToHome, new NotificationCenter.Notification(null));
			}
		});

	}

	public void itemClick(){
		toggle();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key listeners registered on the application are asked first; a listener that returns
		// true ends handling here with false.
		KeyListener listener = MyApplication.getInstance().getListeners().get(keyCode);
		if(listener != null){
			if(listener.onKeyPress(keyCode)){
				return false;
			}
		}
		// With the menu open, keys go to the superclass, which may close the menu, so no exit
		// prompt is shown.
		if(getSlidingMenu().isMenuShowing()){
			return super.onKeyDown(keyCode, event);
		}else{
			boolean flag = false;
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						// A first back press at t = 0 shows the hint; a second at t = 1500 is
						// within 2000 ms and closes every registered screen; a second at t = 2500
						// only shows the hint again.
						if((System.currentTimeMillis()-exitTime) > 2000){  
							DialogUtil.hintMessage("再按一次退出程序");
							exitTime = System.currentTimeMillis();   
	                    } else {
	                    	CloseMe.close("2");
	                    	finish();
	                    }
						// Returning true marks the back press as consumed so the default finish
						// does not also run.
						flag = true;
					} else {
						return super.onKeyDown(keyCode, event);
					}
					break;
				default:	
					return super.onKeyDown(keyCode, event);
			}
		    return flag;
		}
	}
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private Long exitTime =0L;

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground marks the app inactive, unless openCall is set.
		if(!ActivityUtil.isAppOnForeground(MainActivity.this) && !openCall){
			isActive = false;
				
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//如果应用程序不是处于活跃状态，则需要将程序锁屏
		if(!isActive){
			if("已打开".equals(GestureLock.getIsSetGestureLock())){
				ActivityUtil.startActivity(MainActivity.this, GestureLockActivity.class);
			}
		}
	}
	private void addIsActiveChangeListen(){
		// The observers are kept in fields because onDestroy needs the same instances to
		// unregister them.
		NotificationCenter.getDefaultCenter().on(ConstantsValue.isActive, isActiveObserver = new NotificationCenter.NotificationObserver(){
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				isActive = true;
				// An isActive notification also clears openCall, so the next time the app is
				// backgrounded the lock applies again.
				openCall = false;
			}});
		NotificationCenter.getDefaultCenter().on(ConstantsValue.exitSystem, exitObserver = new NotificationCenter.NotificationObserver(){
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				finish();
			}});
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		// Unregisters both observers so they no longer call into a destroyed activity.
		NotificationCenter.getDefaultCenter().off(ConstantsValue.isActive, isActiveObserver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.exitSystem, exitObserver);
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
		}
		super.onDestroy();
	}
	
}
