/*
 * Full-screen gesture unlock. onCreate loads the stored pattern into the GestureLockView, and each
 * finished gesture either unlocks or counts a failure. A correct pattern sends the isActive
 * notification, which clears the background flag in every open BaseActivity, and then finishes.
 * Five failures, or a tap on forget password, go through reSet. reSet clears the stored lock and
 * user info, broadcasts exitSystem so BaseActivity screens close, and opens LoginActivity. The
 * static isOpen flag is true from onCreate until onDestroy.
 */
package com.draneza.merchant.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.lanrovio.gesturelock.GestureLockView;
import com.lanrovio.util.NotificationCenter;

/**
 * 手势密码登录页面操作类
 *
 */
public class GestureLockActivity extends FragmentActivity implements View.OnClickListener{
	
	private GestureLockView gv;
	private TextView info_tv;
	private TextView prompt_tv;
	private Animation animation;
	private int drawCount;
	
	/**
	 * Static so it can be read without an instance; volatile so a read sees the latest write.
	 */
	public static volatile boolean isOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		CloseMe.add(this);
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		initGestureLock();
		isOpen = true;
	}
	
	/**
	 * 初始化控件
	 */
	private void initGestureLock() {
		gv = (GestureLockView) findViewById(R.id.gv);
		info_tv = (TextView) findViewById(R.id.info_tv);
		prompt_tv = (TextView) findViewById(R.id.prompt_tv);
		// Shake effect: the text moves 10 px left and right at 50 ms per pass, repeated 10 times
		// with reversal, so the effect lasts about 550 ms in all.
		animation = new TranslateAnimation(-10, 10, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(10);
		animation.setRepeatMode(Animation.REVERSE);
		gv.setKey(GestureLock.getGestureLockPwd());
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success,String key) {
				if (success == true) {
					NotificationCenter.getDefaultCenter().send(ConstantsValue.isActive, new NotificationCenter.Notification(null));	//发送状态变为正常活跃状态
					finish();
				} else {
					// drawCount starts at 0. Failures 1 to 4 show 4 down to 1 remaining tries (5 -
					// drawCount), and the fifth failure calls reSet.
					drawCount++;
					if (drawCount < 5) {
						prompt_tv.setVisibility(View.VISIBLE);
						info_tv.setTextColor(Color.parseColor("#f30000"));
						info_tv.setText("密码错误！还可以再试"+(5-drawCount)+"次。");
						info_tv.startAnimation(animation);
					} else {
						reSet();
					}
				}
			}
		});
		
	}
	
	/**
	 * 重新设置手势密码
	 */
	private void reSet(){
		// Clears the background flag in open BaseActivity screens before exitSystem finishes them
		// and the login screen is opened.
		NotificationCenter.getDefaultCenter().send(ConstantsValue.isActive, new NotificationCenter.Notification(null));
		GestureLock.setIsSetGestureLock("no");
		GestureLock.setGestureLockPwd("");
		MyApplication.getInstance().setUserInfo(new UserBean());
		NotificationCenter.getDefaultCenter().send(ConstantsValue.exitSystem, new NotificationCenter.Notification(null));
		ActivityUtil.startActivity(this, LoginActivity.class);
		finish();
		DialogUtil.hintMessage("手势密码已经无效，请重新设置!");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd:
			reSet();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Left empty, so back does not close this screen; the code shown leaves it only through a
	 * correct pattern or reSet.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseMe.remove(this);
		isOpen = false;
	}
}
