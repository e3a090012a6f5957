/*
 * Shows the installed app's version name and lets the user ask for a version check. The name is
 * read through the package manager for this app's own package, and the button passes the check to
 * VersionUtil.
 */
package com.draneza.merchant.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.util.VersionUtil;

/**
 * 版本信息页面
 * 
 */
public class VersionActivity extends BaseActivity {
	@Override
	protected int getContentView() {
		return R.layout.activity_version;
	}

	@Override
	protected void doInit() {
		goBack();
		titleView.setTitle("版本信息");
		PackageManager pm = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package details, since only versionName is used. If the
			// lookup throws, the stack trace is printed and the label is not set.
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			String versionName = packInfo.versionName;
			// 显示版本名
			TextView tv = (TextView) findViewById(R.id.version_tv);
			tv.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.queryVersion_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new VersionUtil tied to this activity before it runs the
				// check.
				new VersionUtil(VersionActivity.this).checkVersion(true);
			}
		});
	}
}
