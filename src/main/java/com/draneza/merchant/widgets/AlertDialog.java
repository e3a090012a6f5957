/*
 * Builder-style wrapper around a Dialog with a custom layout. builder must be called first,
 * because it inflates the views and creates the dialog that every setter and show rely on. A
 * setter called earlier throws NullPointerException. Both buttons dismiss the dialog before
 * running the caller's listener.
 */
package com.draneza.merchant.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draneza.merchant.R;

/**
 * 提示对话框（widget_alertdialog）：标题、内容、确定按钮和可选的取消按钮。
 * 用法：new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayoutBg;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;
	private View imgLine;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_alertdialog, null);
		lLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		btnNeg = (Button) view.findViewById(R.id.btn_neg);
		imgLine = view.findViewById(R.id.img_line);
		btnPos = (Button) view.findViewById(R.id.btn_pos);
		// The view was inflated with a null parent, so the width of its background layout is set
		// by hand after setContentView.
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 对话框宽度为屏幕宽度的85%
		lLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	/**
	 * Controls whether a back press can close the dialog.
	 */
	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * 点击后先关闭对话框，再调用 listener
	 */
	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btnPos.setText(text);
		btnPos.setOnClickListener(dismissThen(listener));
		return this;
	}

	/**
	 * 设置后才显示取消按钮；点击后先关闭对话框，再调用 listener
	 */
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btnNeg.setText(text);
		btnNeg.setOnClickListener(dismissThen(listener));
		btnNeg.setVisibility(View.VISIBLE);
		// The divider belongs to the negative button, so the two appear together.
		imgLine.setVisibility(View.VISIBLE);
		return this;
	}

	private View.OnClickListener dismissThen(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, so the dialog is gone even if the listener throws.
				dialog.dismiss();
				// listener must not be null; a null one throws here after the dialog has closed.
				listener.onClick(v);
			}
		};
	}

	public void show() {
		dialog.show();
	}
}
