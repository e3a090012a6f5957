/*
 * Settings screen for the gesture lock, built on BaseActivity. doInit binds views through
 * ButterKnife, shows either the build section or the modify section depending on the stored lock
 * state, and sets the switch. When a lock exists, toggling the switch stores the new state and
 * broadcasts getstureLockStateChange. Tapping build or modify opens PopMyGestureLockWindow, a
 * bottom popup where the pattern is drawn twice. A matching second draw stores the pattern, marks
 * the lock open, broadcasts the state change, and closes both the popup and this screen.
 */
package com.draneza.merchant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.widgets.SwitchButton;
import com.draneza.merchant.widgets.TitleView;
import com.lanrovio.gesturelock.GestureLockView;
import com.lanrovio.util.DensityUtil;
import com.lanrovio.util.NotificationCenter;

/**
 * 手势密码说明页面操作类
 *
 */
public class GestureLockIntroduceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Package-private so the ViewInjector can assign them; they stay null until ButterKnife.inject
	 * runs in doInit.
	 */
	LinearLayout modifyGestureLock;
	Button modifyGestureLockBtn;
	SwitchButton switchBtn;
	RelativeLayout buildGestureLock;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_gesture_lock_introduce;
	}

	@Override
	protected void doInit() {
		// Has to run before any use of the four bound fields below.
		ButterKnife.inject(this);
		initTitle();
		goBack();
		switchBtn.setOnCheckedChangeListener(this);
		if ("未设置".equals(GestureLock.getIsSetGestureLock())) {		//未设置手势密码
			buildGestureLock.setVisibility(View.VISIBLE);
			modifyGestureLock.setVisibility(View.GONE);
		}else{
			buildGestureLock.setVisibility(View.GONE);
			modifyGestureLock.setVisibility(View.VISIBLE);
		}
		if ("已打开".equals(GestureLock.getIsSetGestureLock())) {		//已打开手势密码
			modifyGestureLockBtn.setVisibility(View.VISIBLE);
			// The switch is inverted: unchecked means the lock is on and checked means it is off,
			// which is also how onCheckedChanged reads it.
			switchBtn.setChecked(false);
		}else{
			modifyGestureLockBtn.setVisibility(View.GONE);
			switchBtn.setChecked(true);
		}
	}
	
	private void initTitle(){
		titleView.setTitle("手势密码锁定");
	}
	
	public void click(View view){
		switch (view.getId()) {
		case R.id.build_btn:
		case R.id.modify_gesture_lock_btn:
			PopMyGestureLockWindow pw = new PopMyGestureLockWindow(this);
			// The popup is anchored at the bottom of base_linearLayout with no offset.
			pw.showAtLocation((View) findViewById(R.id.base_linearLayout), Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no stored lock, the switch only moves; no state is written and no notice is sent.
		if (!"未设置".equals(GestureLock.getIsSetGestureLock())) {
			if (!isChecked) {		//打开手势密码
				modifyGestureLockBtn.setVisibility(View.VISIBLE);
				GestureLock.setIsSetGestureLock("open");
				NotificationCenter.getDefaultCenter().send(ConstantsValue.isActive, new NotificationCenter.Notification(null));	//发送状态变为正常活跃状态
			}else{
				modifyGestureLockBtn.setVisibility(View.GONE);
				GestureLock.setIsSetGestureLock("close");
			}
			NotificationCenter.getDefaultCenter().send(ConstantsValue.getstureLockStateChange, new NotificationCenter.Notification(null));	//发送手势密码状态变化通知
		}
	}
	
	/**
	 * Non-static inner class, which lets it finish the enclosing activity after a confirmed
	 * pattern. firstPwd holds the first accepted draw, and drawCount counts accepted draws.
	 */
	public class PopMyGestureLockWindow extends PopupWindow{
		
		private View myView;
		private GestureLockView gv;
		private TextView info;
		private Context context;
		private TitleView titleView;
		private LinearLayout dotoContainer;
		private ImageView []dots;
		private String firstPwd;
		private int drawCount;
		private Animation animation;
		
		@SuppressLint("NewApi")
		public PopMyGestureLockWindow(Context context) {
			myView = LayoutInflater.from(context).inflate(R.layout.window_gesture_lock, null);
			this.context = context;
			// getWindow here is the enclosing activity's, so the hide-navigation flag goes on the
			// activity's decor view and not on the popup.
			getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			DisplayMetrics dm = new DisplayMetrics();   
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
			// Sizes the content area to the screen height minus 75 dp. For example, a 1920 px
			// screen at density 3 gives about 1920 - 225 = 1695 px.
			myView.findViewById(R.id.layout).getLayoutParams().height = dm.heightPixels - DensityUtil.dip2px(context, 75);
			initView();
			initGestureLock();
			setContentView(myView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.WHITE);
			setBackgroundDrawable(dw);

		}
		
		/**
		 * 初始化控件
		 */
		private void initView() {
			titleView = (TitleView) myView.findViewById(R.id.title_view);
			titleView.setTitle("设置手势密码");
			titleView.enableLeftTextView("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			dotoContainer = (LinearLayout) myView.findViewById(R.id.doto_container);
			initDoto();
		}
		
		/**
		 * 改变选中圆点的状态
		 * @param indexStr	选中的圆点系列：123
		 */
		private void changeDoto(String indexStr){
			// Dot i is marked when the key contains the digit i, so order and repeats do not
			// matter. For example, key 0148 lights dots 0, 1, 4 and 8.
			for (int i = 0; i < 9; i++) {
				if (indexStr.contains(i+"")) {
					dots[i].setBackgroundResource(R.drawable.dot_focused);
				}else{
					dots[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
		
		
		/**
		 * 初始化"."
		 */
		private void initDoto(){
			// Builds a 3x3 grid of 8 dp dots with 3 dp margins, filled row by row, so dots[0..2]
			// form the top row.
			int index = 0;
			dots = new ImageView[9];
			int margin = DensityUtil.dip2px(context, 3);
			int widthAndHeight = DensityUtil.dip2px(context, 8);
			for (int i = 0; i < 3; i++) {
				LinearLayout row = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				row.setGravity(Gravity.CENTER);
				row.setOrientation(LinearLayout.HORIZONTAL);
				dotoContainer.addView(row);
				
				for (int j = 0; j < 3; j++) {
					ImageView mImageView = new ImageView(context);
					dots[index++] = mImageView;
					LinearLayout .LayoutParams mImageParams = new LinearLayout .LayoutParams(new ViewGroup.LayoutParams(widthAndHeight, widthAndHeight));
					mImageParams.setMargins(margin, margin, margin, margin);
					mImageView.setBackgroundResource(R.drawable.dot_normal);
					row.addView(mImageView,mImageParams);
				}
			}
		}
		
		/**
		 * 初始化控件
		 */
		private void initGestureLock() {
			gv = (GestureLockView) myView.findViewById(R.id.gv);
			info = (TextView)myView.findViewById(R.id.info_tv);
			animation = new TranslateAnimation(-8, 8, 0, 0);
			animation.setDuration(50);
			animation.setRepeatCount(10);
			animation.setRepeatMode(Animation.REVERSE);
			// The listener below ignores success and compares the keys itself.
			gv.setKey("");
			gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

				@Override
				public void OnGestureFinish(boolean success,String key) {
					// An empty key is ignored, and a key shorter than 4 only shows a hint; neither
					// one counts, so drawCount grows only for accepted draws.
					if ("".equals(key)) {
						return;
					}
					if (key.length()<4) {
						DialogUtil.hintMessage(getString(R.string.set_gesture_lock));
						return;
					}
					drawCount++;
					// After a mismatch, drawCount keeps growing past 2 while firstPwd stays, so
					// every later draw is still compared with the first one.
					if (drawCount == 1) {		//第一次绘制
						firstPwd = key;
						changeDoto(key);
						info.setText("确认解锁图案");
					} else {
						changeDoto(key);
						if (firstPwd.equals(key)) {		//两次绘制一致
							DialogUtil.hintMessage("设置成功");
							GestureLock.setGestureLockPwd(key);
							GestureLock.setIsSetGestureLock("open");
							NotificationCenter.getDefaultCenter().send(ConstantsValue.getstureLockStateChange, new NotificationCenter.Notification(null));	//发送手势密码状态变化通知
							dismiss();
							// Uses the outer instance to close the settings screen with the same
							// slide-out transition as goBack.
							GestureLockIntroduceActivity.this.finish();
							GestureLockIntroduceActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}else{
							DialogUtil.hintMessage("与上一次绘制的图案不一致！");
						}
					}
				}
			});
			
		}
		
	}

}
