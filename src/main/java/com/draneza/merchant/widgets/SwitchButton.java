/*
 * Draws a two-state switch as a rounded track with a round knob and a one-character label, toggled
 * through CompoundButton's click handling. The drawing inverts the checked flag: unchecked puts
 * the knob at the right end, checked puts it at the left, and the label sits in the space beside
 * the knob.
 */
package com.draneza.merchant.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，由 setOnCheckedChangeListener 得到变化。
 * 按调用方的用法，未选中表示"开"（滑块在右、红色），选中表示"关"（滑块在左、灰色），
 * 见 GestureLockIntroduceActivity 与 SettingAdapter。
 */
public class SwitchButton extends CompoundButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (56 * density));
		setMinHeight((int) (30 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean on = !isChecked();
		// With w=168 and h=90, r=45, so the knob centre x is 123 when unchecked or 45 when
		// checked, and the label x is 39 or 129, midway through the free space.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(on ? Color.parseColor("#D9363E") : Color.parseColor("#BBBBBB"));
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
		// 滑块另一侧的文字
		canvas.drawText(on ? "开" : "关", on ? (w - 2 * r) / 2 : (w + 2 * r) / 2, r - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
