/*
 * ProgressDialog subclass that adds nothing; progress is set through the inherited methods.
 */
package com.draneza.merchant.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
