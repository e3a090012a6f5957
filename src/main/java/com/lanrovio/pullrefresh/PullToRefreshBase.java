/*
 * A vertical LinearLayout that stacks a header, the refreshable child and a footer, and uses
 * negative padding to keep the header and footer outside the visible area. onInterceptTouchEvent
 * watches each gesture until the finger passes the touch slop in a direction the child is ready
 * for. After that, onTouchEvent scrolls the whole container by half the finger movement through
 * pull, which sets the header or footer to PULL or RELEASE by comparing the offset with its
 * height. release then either parks the header or footer in the REFRESHING position and calls the
 * listener, or scrolls back to 0. While either side is REFRESHING, isBusy blocks new drags until
 * the matching complete method resets it.
 */
package com.lanrovio.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draneza.merchant.R;

/**
 * 可下拉刷新、上拉加载的容器：上面是头部（pull_to_refresh_header），中间是可刷新的控件，下面是尾部（pull_to_load_footer）。
 * 头部和尾部平时在可见区域之外，拉动时整个容器随手指滚动把它们露出来；拉过头部（尾部）的高度后松手即开始刷新（加载），
 * 直到调用 onPullDownRefreshComplete（onPullUpRefreshComplete）为止。
 *
 * @param <T> 可刷新的控件
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新的监听
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后调用 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉松手后调用 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动的距离与手指移动距离之比的倒数 */
	private static final float FRICTION = 2.0f;

	/**
	 * The header and the footer each keep their own state. RESET means idle, PULL means dragged
	 * less than its height, RELEASE means dragged at least its height so letting go starts a
	 * refresh, and REFRESHING means parked until the complete call.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private T refreshableView;
	private final View headerLayout;
	private final View footerLayout;
	/**
	 * These heights are both the pull distance needed to reach RELEASE and the scroll offset held
	 * while refreshing.
	 */
	private final int headerHeight;
	private final int footerHeight;

	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final ProgressBar footerProgress;
	private final TextView footerHint;

	/**
	 * Pull-down refresh is on by default, and pull-up load stays off until
	 * setPullLoadEnabled(true) is called.
	 */
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	/**
	 * This flag only changes the footer text; it does not stop a pull-up from starting or loading.
	 */
	private boolean hasMoreData = true;
	private OnRefreshListener<T> refreshListener;

	private int headerState = STATE_RESET;
	private int footerState = STATE_RESET;
	private final int touchSlop;
	/**
	 * On ACTION_DOWN this holds the press point, so the slop check measures the total movement.
	 * Once a drag starts it moves forward on every move, so pull receives only the increment.
	 */
	private float lastMotionY = -1;
	/** 拉动方向：0 未拉动，1 下拉，-1 上拉 */
	private int dragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footerLayout = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		// 头部、尾部的高度取布局中内容的高度
		headerHeight = headerLayout.findViewById(R.id.pull_to_refresh_header_content).getLayoutParams().height;
		footerHeight = footerLayout.findViewById(R.id.pull_to_load_footer_content).getLayoutParams().height;
		headerArrow = (ImageView) headerLayout.findViewById(R.id.pull_to_refresh_header_arrow);
		headerProgress = (ProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
		headerHint = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerTime = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_header_time);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.pull_to_load_footer_progressbar);
		footerHint = (TextView) footerLayout.findViewById(R.id.pull_to_load_footer_hint_textview);

		// This abstract call runs inside the superclass constructor, before the subclass's own
		// field initializers, so an implementation must not depend on its own fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// Height 0 with weight 1 gives the child all the space left after the fixed-height header
		// and footer.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// 负的内边距把头部、尾部放到可见区域之外，中间的控件正好占满容器
		setPadding(0, -headerHeight, 0, -footerHeight);
		// Sets the initial arrow, progress and hint text; the state fields already hold RESET.
		setHeaderState(STATE_RESET);
		setFooterState(STATE_RESET);
	}

	/**
	 * 创建可刷新的控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的控件是否已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的控件是否已在底部，可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 设置头部显示的最后更新时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
	}

	/**
	 * 没有更多数据时，尾部显示"没有更多数据"
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		// Reapplies the current state so the footer text changes at once, even in the middle of a
		// pull.
		setFooterState(footerState);
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onPullDownRefreshComplete() {
		// The guard means a stray complete call made while the user is still dragging does not cut
		// the drag short.
		if (headerState == STATE_REFRESHING) {
			setHeaderState(STATE_RESET);
			// Hides the header instantly, with no animation.
			scrollTo(0, 0);
		}
	}

	/**
	 * 上拉加载结束，收起尾部
	 */
	public void onPullUpRefreshComplete() {
		if (footerState == STATE_REFRESHING) {
			setFooterState(STATE_RESET);
			scrollTo(0, 0);
		}
	}

	private boolean isBusy() {
		return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
	}

	/**
	 * 手指移动超过 touchSlop 时，按方向和可刷新控件的位置决定是否开始拉动
	 */
	private void startDragIfReady(float y) {
		float dy = y - lastMotionY;
		// Any drag that has already started, a refresh in progress, or movement within the slop
		// stops here. A move that fails the readiness check leaves dragging at 0, so later moves
		// are checked again against the same press point.
		if (dragging != 0 || isBusy() || Math.abs(dy) <= touchSlop) {
			return;
		}
		// Example with a slop of 8: a press at y 100 followed by a move to 110 gives dy 10. If the
		// list is at the top, a pull-down starts, and lastMotionY becomes 110 so the slop distance
		// is not counted into the pull.
		if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
			dragging = 1;
			lastMotionY = y;
		} else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
			dragging = -1;
			lastMotionY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With both features off, every touch goes to the children untouched.
		if (!pullRefreshEnabled && !pullLoadEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = ev.getY();
			dragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfReady(ev.getY());
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child: the framework sends
		// the child ACTION_CANCEL and delivers later events to onTouchEvent.
		return dragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnabled && !pullLoadEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 可刷新的控件没有接收按下事件时才会到这里
			lastMotionY = ev.getY();
			dragging = 0;
			// Returning true is needed to keep receiving this gesture's later events.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging == 0) {
				startDragIfReady(ev.getY());
			} else {
				// Dividing by FRICTION makes the content move half as far as the finger: a 30 px
				// finger move scrolls 15 px.
				pull((ev.getY() - lastMotionY) / FRICTION);
				lastMotionY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real ACTION_UP can start a refresh; ACTION_CANCEL always resets and scrolls
			// back.
			release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			return true;
		default:
			return true;
		}
	}

	/**
	 * 按手指的移动拉动头部或尾部
	 */
	private void pull(float delta) {
		if (dragging > 0) {
			// Here getScrollY is zero or negative, so -getScrollY() is how far the header is
			// showing. Example: scrollY -40 with delta 10 gives 50, which is under a 60 px header,
			// so the state is PULL. Clamping at 0 stops a reverse move from showing the footer. No
			// upper limit is applied.
			int offset = Math.max(0, Math.round(-getScrollY() + delta));
			scrollTo(0, -offset);
			setHeaderState(offset >= headerHeight ? STATE_RELEASE : STATE_PULL);
		} else {
			// This mirrors the header case with a positive scrollY: dragging up gives a negative
			// delta, which grows the footer offset.
			int offset = Math.max(0, Math.round(getScrollY() - delta));
			scrollTo(0, offset);
			setFooterState(offset >= footerHeight ? STATE_RELEASE : STATE_PULL);
		}
	}

	/**
	 * 松手：拉够了距离就开始刷新（加载）并通知监听者，否则收回
	 */
	private void release(boolean up) {
		int direction = dragging;
		// dragging is cleared before any branch, including the refresh path, so the next gesture
		// must pass startDragIfReady again.
		dragging = 0;
		if (direction > 0) {
			if (up && headerState == STATE_RELEASE) {
				setHeaderState(STATE_REFRESHING);
				// Parks the header exactly fully shown, however far past its height it was pulled.
				scrollTo(0, -headerHeight);
				if (refreshListener != null) {
					refreshListener.onPullDownToRefresh(this);
				}
				return;
			}
			// A pull that ended in PULL, or any cancel, returns to RESET and falls through to
			// scroll back.
			setHeaderState(STATE_RESET);
		} else if (direction < 0) {
			if (up && footerState == STATE_RELEASE) {
				setFooterState(STATE_REFRESHING);
				scrollTo(0, footerHeight);
				if (refreshListener != null) {
					refreshListener.onPullUpToRefresh(this);
				}
				return;
			}
			setFooterState(STATE_RESET);
		}
		scrollTo(0, 0);
	}

	private void setHeaderState(int state) {
		headerState = state;
		boolean refreshing = state == STATE_REFRESHING;
		// INVISIBLE keeps the arrow's and progress bar's layout space, so the hint text does not
		// shift when they swap.
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		// 箭头向下表示继续下拉，向上表示松开即可刷新
		headerArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		if (refreshing) {
			headerHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == STATE_RELEASE) {
			headerHint.setText(R.string.pull_to_refresh_header_hint_ready);
		} else {
			headerHint.setText(R.string.pull_to_refresh_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		footerState = state;
		boolean refreshing = state == STATE_REFRESHING;
		// Unlike the header, the footer progress uses GONE, so it takes up no space when hidden.
		footerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			footerHint.setText(R.string.pushmsg_center_load_more_ongoing_text);
		} else if (!hasMoreData) {
			footerHint.setText(R.string.pull_to_refresh_no_more_data);
		} else if (state == STATE_RELEASE) {
			footerHint.setText(R.string.pull_to_refresh_footer_hint_ready);
		} else {
			footerHint.setText(R.string.pushmsg_center_pull_up_text);
		}
	}
}
