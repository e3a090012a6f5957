/*
 * Provides a shared screen frame for activities. onCreate installs a base layout with a title bar
 * and normal, loading and error containers, runs initLayout and then the subclass hook doInit, and
 * inflates the subclass's getContentView layout into the normal container. It tracks through
 * isActive whether the app went to the background. When the activity resumes after that, and the
 * stored gesture-lock state equals the value checked in onResume, it starts GestureLockActivity.
 * Two NotificationCenter observers link the open screens: an isActive notice clears the background
 * flag, and an exitSystem notice finishes the activity; onDestroy unregisters both.
 */
package com.draneza.merchant.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.widgets.TitleView;
import com.lanrovio.net.Http;
import com.lanrovio.net.HttpClient;
import com.lanrovio.util.NotificationCenter;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Cleared in onStop when the app has left the foreground outside a call, and set back to true
	 * only when an isActive notification arrives.
	 */
	private volatile boolean isActive = true;
	protected LayoutInflater inflater;// 视图生成器
	protected TitleView titleView;// 标题栏
	protected RelativeLayout normalLayout;// 正常显示界面
	protected RelativeLayout loadingLayout;// 载入界面
	protected RelativeLayout errorLayout;// 错误界面
	/**
	 * When true, onStop leaves isActive alone, so returning from a call does not bring up the lock
	 * screen; the isActive notification resets it to false.
	 */
	protected boolean openCall = false;// 是否因拨打电话离开app
	private NotificationCenter.NotificationObserver isActiveObserver, exitObserver;// onDestroy 中注销


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		inflater = getLayoutInflater();
		// Exceptions from layout setup or from the subclass's doInit are caught and only printed,
		// so the activity stays shown with whatever views were set up before the failure.
		try {
			initLayout();
			doInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		normalLayout = (RelativeLayout) findViewById(R.id.noraml_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);

		if (needTitle()) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		// -1 means the subclass supplies no content layout.
		if (getContentView() != -1) {
			normalLayout.addView(inflater.inflate(getContentView(), null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		// Observers are registered only once initLayout reaches this point; onDestroy unregisters
		// them by the references stored in the two fields.
		addIsActiveChangeListen();
	}

	protected boolean needTitle() {
		return true;
	}

	/**
	 * 重写返回键功能
	 */
	protected void goBack() {
		// Must run after initLayout, because titleView is null until then; the left button
		// finishes the screen with a slide-out-to-the-right transition.
		titleView.enableLeftButton("", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	/**
	 * 初始化布局并生成资源，具体实现由子类完成
	 */
	protected abstract void doInit();

	/**
	 * 显示的布局文件，具体实现由子类完成
	 */
	protected abstract int getContentView();
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a stop that leaves the app, and not one during a phone call, clears isActive;
		// switching between this app's own activities leaves it set.
		if(!ActivityUtil.isAppOnForeground(this) && !openCall){
			isActive = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isActive is not reset here, so each resume before an isActive notification starts the
		// lock screen again.
		if(!isActive && "已打开".equals(GestureLock.getIsSetGestureLock())){	// app不在前台，并且手势密码已经开启
			ActivityUtil.startActivity(this, GestureLockActivity.class);
		}
	}
	
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.isActive, isActiveObserver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.exitSystem, exitObserver);
		super.onDestroy();
	}
	
	/**
	 * 添加后台手势密码控制消息通知
	 */
	private void addIsActiveChangeListen(){
		NotificationCenter.getDefaultCenter().on(ConstantsValue.isActive, isActiveObserver = new NotificationCenter.NotificationObserver() {
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				isActive = true;
				openCall = false;
			}

		});
		
		//退出系统时发送关闭此页面通知
		NotificationCenter.getDefaultCenter().on(ConstantsValue.exitSystem, exitObserver = new NotificationCenter.NotificationObserver() {
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				finish();
			}
		});
	}
	
	
	/**
	 * Shortcut to the shared Http instance's post builder for the given path.
	 */
	protected HttpClient post(String path) {
		return Http.instance().post(path);
	}
	
}
