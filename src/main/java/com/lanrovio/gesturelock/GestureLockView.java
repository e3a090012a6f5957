/*
 * Draws a 3×3 grid of dots, records the dots a finger passes over as an ordered list of indices,
 * and reports the pattern when the finger lifts. onSizeChanged fixes the dot centres and radius.
 * onTouchEvent feeds each touch point to hit and calls finishGesture on ACTION_UP. onDraw paints
 * from the shared selected list and the last touch point. Layout must happen before touches, since
 * hit reads the computed centres.
 */
package com.lanrovio.gesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draneza.merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件：3×3 的圆点，手指拖过的圆点依次连起来。
 * 密码是连接顺序中各圆点的序号（0-8，按行排列），手指抬起时与设定的密码比较并通知监听者，然后清空图案以便再试。
 */
public class GestureLockView extends View {

	/**
	 * 手势绘制完成的监听
	 */
	public interface OnGestureFinishListener {
		/**
		 * @param success	绘制的密码与设定的密码一致
		 * @param key		绘制的密码，如"0125"；未碰到圆点时为""
		 */
		void OnGestureFinish(boolean success, String key);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int outCycleNormalColor;
	private int outCycleOntouchedColor;
	private int innerCycleTouchedColor;
	private int innerCycleNotouchColor;
	private int lineColor;

	/** 各圆点的中心，按行排列，在 onSizeChanged 中计算 */
	private final float[] centerX = new float[9];
	private final float[] centerY = new float[9];
	/**
	 * A third of a cell, so neighbouring dot circles are one third of a cell apart.
	 */
	private float radius;

	/** 已连接的圆点序号，按连接顺序 */
	private final List<Integer> selected = new ArrayList<Integer>();
	/**
	 * Latest pointer position, which onDraw uses for the line from the last dot to the finger.
	 */
	private float touchX;
	private float touchY;
	/**
	 * True from ACTION_DOWN until the gesture ends; MOVE and UP are ignored while it is false,
	 * such as after ACTION_CANCEL.
	 */
	private boolean drawing;

	/**
	 * Starts empty, and finishGesture requires a non-empty drawing, so no pattern succeeds until a
	 * non-empty key is set.
	 */
	private String key = "";
	private OnGestureFinishListener onGestureFinishListener;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockView);
		outCycleNormalColor = a.getColor(R.styleable.GestureLockView_outCycleNormalColor, 0xFFBBBBBB);
		outCycleOntouchedColor = a.getColor(R.styleable.GestureLockView_outCycleOntouchedColor, 0xFF1E90FF);
		innerCycleTouchedColor = a.getColor(R.styleable.GestureLockView_innerCycleTouchedColor, 0xFF1E90FF);
		innerCycleNotouchColor = a.getColor(R.styleable.GestureLockView_innerCycleNotouchColor, 0xFF888888);
		lineColor = a.getColor(R.styleable.GestureLockView_lineColor, 0xAA1E90FF);
		a.recycle();
	}

	/**
	 * 设置用于比较的密码
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener onGestureFinishListener) {
		this.onGestureFinishListener = onGestureFinishListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 九宫格取可用区域中最大的正方形并居中，每格中间一个圆点
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		// With a 300×400 content area, cell=100 and the grid is shifted 50 down. radius is then
		// about 33.3, and dot 4 (row 1, column 1) is centred at (150, 200) past the padding.
		float cell = Math.min(width, height) / 3f;
		float left = getPaddingLeft() + (width - cell * 3) / 2;
		float top = getPaddingTop() + (height - cell * 3) / 2;
		radius = cell / 3;
		for (int i = 0; i < 9; i++) {
			centerX[i] = left + cell * (i % 3 + 0.5f);
			centerY[i] = top + cell * (i / 3 + 0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a fresh pattern, and the parent is asked not to take later moves
			// away, for example to scroll.
			selected.clear();
			drawing = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			hit(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// 一次移动事件可能带有多个历史点，逐个检查，快速划过的圆点也能连上
				for (int i = 0; i < event.getHistorySize(); i++) {
					hit(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				hit(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				// The lift point is checked too, since it may land on a dot that earlier moves did
				// not reach.
				hit(touchX, touchY);
				finishGesture();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is dropped without calling the listener.
			drawing = false;
			selected.clear();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 坐标落在某个未连接的圆点内时，把它加入图案
	 */
	private void hit(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX[i];
			float dy = y - centerY[i];
			// Squared distances avoid a square root. A dot already in the pattern is skipped, so
			// each index appears at most once, and at most one dot is added per point.
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				selected.add(i);
				return;
			}
		}
	}

	private void finishGesture() {
		StringBuilder sb = new StringBuilder();
		for (Integer i : selected) {
			sb.append(i);
		}
		String drawn = sb.toString();
		drawing = false;
		selected.clear();
		if (onGestureFinishListener != null) {
			// success needs a non-empty drawing equal to key, for example drawn "0125" with key
			// "0125". The list is already cleared, so the pattern vanishes on the redraw after
			// this event.
			onGestureFinishListener.OnGestureFinish(drawn.length() > 0 && drawn.equals(key), drawn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 连线：已连接的圆点之间，以及最后一个圆点到手指
		if (!selected.isEmpty()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 6);
			paint.setColor(lineColor);
			// Segments join consecutive dots in selection order; lines are drawn first so the dots
			// paint over them.
			for (int i = 1; i < selected.size(); i++) {
				int from = selected.get(i - 1);
				int to = selected.get(i);
				canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], paint);
			}
			int last = selected.get(selected.size() - 1);
			// The line that follows the finger is drawn only while the gesture is in progress.
			if (drawing) {
				canvas.drawLine(centerX[last], centerY[last], touchX, touchY, paint);
			}
		}
		for (int i = 0; i < 9; i++) {
			boolean touched = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 12);
			paint.setColor(touched ? outCycleOntouchedColor : outCycleNormalColor);
			canvas.drawCircle(centerX[i], centerY[i], radius, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(touched ? innerCycleTouchedColor : innerCycleNotouchColor);
			canvas.drawCircle(centerX[i], centerY[i], radius / 3, paint);
		}
	}
}
