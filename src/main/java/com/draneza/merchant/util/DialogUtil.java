/*
 * Small UI helpers. hintMessage shows a short toast centred on the screen, built from the
 * application context so no activity is needed; showLoadingDialog shows a LoadingDialog and
 * returns it for the caller to dismiss.
 */
package com.draneza.merchant.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.widgets.LoadingDialog;

public class DialogUtil {
	public static void hintMessage(String msg){
		Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static Dialog showLoadingDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.show();
		return dialog;
	}
}
