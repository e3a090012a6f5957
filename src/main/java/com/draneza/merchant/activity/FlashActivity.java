/*
 * Shows a full-screen splash image set directly as the content view. After a two-second delay it
 * starts LoginActivity and finishes itself. It adds itself to CloseMe on create and removes itself
 * on destroy.
 */
package com.draneza.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.draneza.merchant.R;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;

/**
 * 启动界面
 *
 */
public class FlashActivity  extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CloseMe.add(this);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundResource(R.drawable.flash_bg);
		setContentView(imageView);
		finishFlash();
	}
	
	private void finishFlash(){		//启动页面持续时间
		// The Handler is created on the UI thread, so the Runnable runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ActivityUtil.startActivity(FlashActivity.this, LoginActivity.class);
				finish();
			}
		}, 2000);
	}
	
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		super.onDestroy();
	}
}
