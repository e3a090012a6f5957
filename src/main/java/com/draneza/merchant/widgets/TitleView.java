/*
 * Wraps an inflated title-bar layout and exposes setters that fill, show, hide and wire click
 * listeners onto its buttons and text views. The constructor has to run first, because it inflates
 * the layout and caches each child, and every other method acts on those cached references. The
 * enable-style methods set the text, make the child visible and attach the listener in one call,
 * so the caller gets a working control at once.
 */
package com.draneza.merchant.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draneza.merchant.R;

public class TitleView extends FrameLayout {
	private View view;
	private Button leftButton;
	private Button rightButton;
	private TextView rightTextView;
	private TextView leftTextView;
	private TextView titleView;
	private TextView notDealWithCount;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true puts the layout under this FrameLayout, which is why
		// the findViewById calls below find its children.
		LayoutInflater.from(context).inflate(R.layout.widget_title, this, true);
		view = findViewById(R.id.title_container);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.title_text);
		rightTextView = (TextView) findViewById(R.id.right_textview);
		leftTextView = (TextView) findViewById(R.id.left_textview);
		notDealWithCount = (TextView) findViewById(R.id.order_not_deal_with);
	}

	public void enableLeftButton(String text, OnClickListener listener) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(listener);
	}
	public void setLeftBackground(int resid){
		leftButton.setBackgroundResource(resid);
	}
	public void setTitleViewBackground(int color){
		view.setBackgroundColor(color);
	}
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException on a string it does not recognise.
	 */
	public void setTitleViewBackground(String color){
		view.setBackgroundColor(Color.parseColor(color));
	}

	public void enableRightTextView(String text, OnClickListener listener) {
		rightTextView.setText(text);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setOnClickListener(listener);
	}
	/**
	 * Reverses enableRightTextView: it clears the text, uses GONE so the view takes no space, and
	 * drops the listener.
	 */
	public void unEnableRightTextView() {
		rightTextView.setText("");
		rightTextView.setVisibility(View.GONE);
		rightTextView.setOnClickListener(null);
	}
	public void enableLeftTextView(String text, OnClickListener listener) {
		leftTextView.setText(text);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setOnClickListener(listener);
	}
	public void setRightTextViewBackground(int resid){
		rightTextView.setBackgroundResource(resid);
	}

	public void setNotDealWithCount(String text, OnClickListener listener) {
		notDealWithCount.setText(text);
		notDealWithCount.setVisibility(View.VISIBLE);
		notDealWithCount.setOnClickListener(listener);
	}
	
	/**
	 * Only hides the badge, so its text and listener stay in place until the next
	 * setNotDealWithCount call replaces them.
	 */
	public void setNotDealWithCountHide() {
		notDealWithCount.setVisibility(View.GONE);
	}

	public void setRightBackground(int resid){
		rightButton.setBackgroundResource(resid);
	}
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 获得左侧按钮
	 * */
	public Button getLeftButton(){
		return this.leftButton;
	}
	/**获得右侧文本控件*/
	public TextView getRightTextView(){
		return this.rightTextView;
	}
	/**获得左侧文本控件*/
	public TextView getLeftTextView(){
		return this.leftTextView;
	}
}
