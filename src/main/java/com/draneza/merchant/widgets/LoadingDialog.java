/*
 * Dialog showing the loading layout in the loading_dialog style; it never dismisses itself, so the
 * caller must.
 */
package com.draneza.merchant.widgets;

import android.app.Dialog;
import android.content.Context;

import com.draneza.merchant.R;

/**
 * 加载中对话框（widget_loading_dialog），由调用者关闭
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.widget_loading_dialog);
	}
}
