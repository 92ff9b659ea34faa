/*
 * Pages its children by scrolling its own content: onMeasure sizes every child to the group,
 * onLayout puts child i at i times the width, and scrollX decides which page shows. Touch events
 * drive a drag that keeps scrollX inside the pages. On up or cancel, snapToScreen starts the
 * Scroller, and mSnapStep replays it frame by frame through postOnAnimation, reporting to the
 * listener. Touches stay unhandled until setScrollEnabled(true), and initScroll resets the group
 * to page 0.
 */
package com.elrilia.nextlauncher.productmanuals.scoller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds its children side by side, each one page of the group's full size, and shows one page at
 * a time. A horizontal drag moves the pages; on release the group snaps to a page.
 */
public class WeatherDetailScrollGroup extends ViewGroup {

	/**
	 * A release faster than this, in dp per second, moves to the next or previous page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mSnapVelocity;
	private VelocityTracker mVelocityTracker;
	private ScrollGroupListener mListener;
	private boolean mScrollEnabled;
	/**
	 * True once a move has passed the touch slop; while it is true, onLayout leaves scrollX alone.
	 */
	private boolean mDragging;
	private float mDownX;
	private float mLastX;
	/**
	 * The page last snapped to; only snapToScreen and initScroll change it, so during a drag it
	 * still names the page the drag began on.
	 */
	private int mCurrentScreen;

	/**
	 * Moves the pages one animation frame at a time until the scroller finishes.
	 */
	private final Runnable mSnapStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				if (mListener != null) {
					mListener.onScrolling(WeatherDetailScrollGroup.this, mCurrentScreen);
				}
				// Reposts itself for the next frame; the finish callback fires on the first run
				// after computeScrollOffset returns false.
				postOnAnimation(this);
			} else if (mListener != null) {
				mListener.onScrollFinish(WeatherDetailScrollGroup.this, mCurrentScreen);
			}
		}
	};

	public WeatherDetailScrollGroup(Context context) {
		this(context, null);
	}

	public WeatherDetailScrollGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts to pixels per second, the unit computeCurrentVelocity(1000) reports in; at
		// density 2 this gives 1200.
		mSnapVelocity = (int) (SNAP_VELOCITY * getResources().getDisplayMetrics().density);
	}

	public void setScrollEnabled(boolean enabled) {
		mScrollEnabled = enabled;
	}

	public void setScrollListener(ScrollGroupListener listener) {
		mListener = listener;
	}

	/**
	 * Starts on the first page. Called once all pages are added.
	 */
	public void initScroll() {
		// A pending mSnapStep then finds the scroller finished and only reports the finish instead
		// of moving the pages.
		mScroller.forceFinished(true);
		mCurrentScreen = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int pageWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int pageHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(pageWidth, pageHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns scrollX to the current page after a size change, but not during a drag or a
		// snap, where it would make the page jump.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mScrollEnabled || getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mLastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag begins only once the finger is more than the slop from the down point; it
				// also stops a running snap, so the drag continues from where the snap left the
				// pages.
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
					mDragging = true;
					mScroller.forceFinished(true);
					removeCallbacks(mSnapStep);
					if (mListener != null) {
						mListener.onScrollStart(this, mCurrentScreen);
					}
				}
				if (mDragging) {
					int maxScroll = (getChildCount() - 1) * getWidth();
					// A finger moving right lowers scrollX; the clamp stops at 0 and at the last
					// page's left edge, e.g. 3 pages 480 wide allow 0 to 960.
					int target = (int) (getScrollX() + mLastX - x);
					scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
					if (mListener != null) {
						mListener.onScrolling(this, mCurrentScreen);
					}
				}
				mLastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					// Without a fling, the page the view's centre is over wins: at width 480,
					// scrollX 250 gives (250 + 240) / 480 = 1.
					int screen = (getScrollX() + getWidth() / 2) / getWidth();
					// A fling overrides that choice: a positive velocity goes one page back and a
					// negative one goes one page forward from the page the drag began on, never
					// past either end.
					if (velocity > mSnapVelocity && mCurrentScreen > 0) {
						screen = mCurrentScreen - 1;
					} else if (velocity < -mSnapVelocity && mCurrentScreen < getChildCount() - 1) {
						screen = mCurrentScreen + 1;
					}
					snapToScreen(screen);
				}
				mDragging = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		// Claims every event so the moves and the up keep arriving after the down.
		return true;
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int dx = mCurrentScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in px, with at least 100 ms; a dx of -300 takes
		// 300 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.max(100, Math.abs(dx)));
		postOnAnimation(mSnapStep);
	}
}
