/*
 * A ViewGroup with the menu as its bottom child and the content drawn over it. menuShowing, which
 * only toggle changes, drives everything else: onLayout shifts the content right so that
 * behindOffset pixels of it stay on screen, dispatchDraw adds the shadow, and the touch methods
 * turn a tap on the visible strip into toggle. Measuring gives the content the full size and the
 * menu the width minus behindOffset.
 */
package com.lanrovio.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单：菜单（behind）在下，内容（above）在上。菜单打开时内容向右移开，只留出 behindOffset 宽的一条，
 * 内容左边缘画阴影；点这一条即关上菜单。打开、关闭都是立即完成的，没有动画。
 */
public class SlidingMenu extends ViewGroup {

	/** 菜单在左边 */
	public static final int LEFT = 0;
	/** 在内容上滑动不会打开菜单 */
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * 菜单打开的监听
	 */
	public interface OnOpenedListener {
		void onOpened();
	}

	private View content;
	private View menu;
	/**
	 * Read by layout, drawing and touch handling; only toggle flips it.
	 */
	private boolean menuShowing;
	private boolean slidingEnabled = true;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_NONE;
	/**
	 * The width of the content strip left showing when the menu is open; the menu's width is the
	 * total width minus this.
	 */
	private int behindOffset;
	private float behindScrollScale;
	private float fadeDegree;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * 设置上层的内容
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		// Added after the menu, so the content is drawn on top. setMenu inserts at index 0, so the
		// order holds whichever setter is called first.
		addView(content);
	}

	/**
	 * 设置下层的菜单
	 */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// 菜单在内容之下
		addView(menu, 0);
		// The visibility follows the current state, so a menu set after toggle still matches it.
		menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 只支持 LEFT
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 关闭后，拖动和点击内容都不再开关菜单；toggle 不受影响
	 */
	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	/**
	 * 只支持 TOUCHMODE_NONE：在内容上滑动不会打开菜单
	 */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId, null);
		invalidate();
	}

	/**
	 * 菜单打开时内容留出的宽度
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		// requestLayout is needed because the offset changes both the menu width in onMeasure and
		// the content position in onLayout.
		requestLayout();
	}

	/**
	 * 滑动时菜单随内容移动的比例；打开、关闭没有滑动过程，只记下
	 */
	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	/**
	 * 滑动时菜单变暗的程度；打开、关闭没有滑动过程，只记下
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * 打开或关上菜单
	 */
	public void toggle() {
		// Flips the state, hides or shows the menu, and then relayouts to move the content and
		// redraws the shadow. The listener fires only when opening.
		menuShowing = !menuShowing;
		if (menu != null) {
			menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
		if (menuShowing && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (menu != null) {
			// Example: a width of 1080 with a 200 px offset gives an 880 px menu. An offset larger
			// than the width clamps to 0.
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), height);
		}
		if (content != null) {
			// With the same numbers, an open menu places the content at 880..1960, so its left 200
			// px show and the rest lies past the right edge.
			int left = menuShowing ? Math.max(0, width - behindOffset) : 0;
			content.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 阴影在内容的左边缘之外
		if (menuShowing && content != null && shadowDrawable != null && shadowWidth > 0) {
			int left = content.getLeft();
			// The shadow is drawn after the children, in the band just left of the content's edge,
			// over the menu.
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	/**
	 * 菜单打开时，内容留出的那一条不把触摸交给内容，点它关上菜单
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only touches on the visible content strip are taken, starting at ACTION_DOWN, so the
		// content never sees them; touches on the menu pass through to the menu.
		return menuShowing && slidingEnabled && content != null && ev.getX() >= content.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing || !slidingEnabled || content == null) {
			return false;
		}
		// The menu closes on ACTION_UP only if the finger is still over the strip. Returning true
		// consumes the whole gesture either way.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() >= content.getLeft()) {
			toggle();
		}
		return true;
	}
}
