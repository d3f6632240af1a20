// Stand-in for the pull-to-refresh list library: a plain container with no header animations.
package com.meltazo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view and watches each touch gesture on its way to it. A drag down while
 * the view is at its start calls onPullDownToRefresh, a drag up while it is at its end calls
 * onPullUpToRefresh; at most once per gesture, and not again until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** What getLoadingLayoutProxy returns: the stand-in has no loading layouts to label. */
	public static class LoadingLayoutProxy {
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing = false;
	private boolean mFiredThisGesture = false;
	private float mDownY;
	private int mThreshold;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		int slop = ViewConfiguration.get(context).getScaledTouchSlop();
		int minPull = (int) (40 * context.getResources().getDisplayMetrics().density);
		mThreshold = Math.max(slop, minPull);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/** Builds the view this container holds; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the held view shows its start, so a pull down may refresh. */
	protected abstract boolean isReadyForPullStart();

	/** True when the held view shows its end, so a pull up may refresh. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode == null ? Mode.DISABLED : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy();
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mFiredThisGesture = false;
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			checkPull(ev.getY());
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Keep receiving the gesture even when the held view is empty and did not take the down.
		return handled || action == MotionEvent.ACTION_DOWN;
	}

	private void checkPull(float y) {
		if (mFiredThisGesture || mRefreshing || mListener == null) {
			return;
		}
		boolean atStart = isReadyForPullStart();
		boolean atEnd = isReadyForPullEnd();
		if (!atStart && !atEnd) {
			// The list is scrolling in its middle: measure a pull from where it reaches an edge.
			mDownY = y;
			return;
		}
		float dy = y - mDownY;
		boolean canStart = mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
		boolean canEnd = mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
		if (dy >= mThreshold && atStart && canStart) {
			mFiredThisGesture = true;
			mRefreshing = true;
			mListener.onPullDownToRefresh(this);
		} else if (dy <= -mThreshold && atEnd && canEnd) {
			mFiredThisGesture = true;
			mRefreshing = true;
			mListener.onPullUpToRefresh(this);
		}
	}
}
