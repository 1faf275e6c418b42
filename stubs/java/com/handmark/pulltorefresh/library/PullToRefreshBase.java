/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written for this project: a vertical container holding the refreshable view. Dragging the
 * content down past its top edge, or up past its bottom edge, by more than the refresh distance
 * starts a refresh in the direction the mode allows and calls onPullDownToRefresh or
 * onPullUpToRefresh; setRefreshing() starts a pull-down refresh; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The drag moves the content by half the finger's way, as in the library. */
	private static final float FRICTION = 2.0f;
	/** How far (in dp, after friction) the content must be pulled to refresh. */
	private static final int REFRESH_DISTANCE_DP = 60;

	/**
	 * Three values only, where the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	/** Direction of the current drag or refresh: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private int mTouchSlop;
	private int mRefreshDistance;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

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
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = Math.round(REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its first item at its top edge. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its last item at its bottom edge. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Takes only OnRefreshListener2, where the library also has an overload for its single-method
	 * OnRefreshListener.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Starts a pull-down refresh, as if the user had pulled the list down.
	 */
	public final void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing(Mode.PULL_FROM_START);
		}
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			scrollTo(0, 0);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionX = event.getX();
				mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(event);
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionX = event.getX();
				mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				return !mRefreshing && (isReadyForPullStart() || isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkDragStart(event);
				}
				if (mIsBeingDragged) {
					scrollTo(0, pullScroll(event));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// The content snaps back on release and no header or footer loading view is
					// shown while refreshing, where the library keeps its loading view in sight
					// until onRefreshComplete.
					scrollTo(0, 0);
					if (event.getAction() == MotionEvent.ACTION_UP
							&& Math.abs(pullScroll(event)) >= mRefreshDistance) {
						startRefreshing(mCurrentMode);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Starts a drag once the finger has moved vertically past the touch slop, towards an edge the
	 * refreshable view has reached and the mode allows.
	 */
	private void checkDragStart(MotionEvent event) {
		if (mRefreshing) {
			return;
		}
		final float diff = event.getY() - mInitialMotionY;
		final float oppositeDiff = event.getX() - mInitialMotionX;
		if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
			if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
		}
	}

	/** The scroll of the content for the drag so far, towards the dragged direction only. */
	private int pullScroll(MotionEvent event) {
		int scroll = Math.round((mInitialMotionY - event.getY()) / FRICTION);
		return mCurrentMode == Mode.PULL_FROM_START ? Math.min(scroll, 0) : Math.max(scroll, 0);
	}

	private void startRefreshing(final Mode direction) {
		mRefreshing = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnRefreshListener2 == null) {
					return;
				}
				if (direction == Mode.PULL_FROM_START) {
					mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}
}
