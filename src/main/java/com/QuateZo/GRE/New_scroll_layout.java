/*
 * Shows a row of pages, one at a time, and turns them by touch. onMeasure sizes every child to the
 * layout's own size, onLayout puts child i at x = i * width, and the page in view is set by the
 * horizontal scroll offset, which is a multiple of the width whenever no animation runs. A touch
 * first passes onInterceptTouchEvent, which takes the gesture from the children only once it has
 * moved past the touch slop. onTouchEvent then drags by scrollBy and, on release, calls
 * snapToScreen, whose Scroller animation computeScroll advances frame by frame. mCurScreen is
 * shared by all these paths and is always clamped by keepInPages.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each as large as the layout, and shows one page at a time. A
 * horizontal drag moves the pages; on release they snap to the next or previous page when the drag
 * went a third of the width or the fling was fast enough, else back to the page shown.
 */
public class New_scroll_layout extends ViewGroup {
	/**
	 * In pixels per second, because onTouchEvent computes velocity over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to; set before a snap animation starts, not when it
	 * ends.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mLastMotionX;
	private boolean mDragging = false;

	public New_scroll_layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// EXACTLY at the layout's measured size, so each child fills the viewport whatever its own
		// layout params ask for.
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 480, child 2 spans x 960 to 1440, and scrollX 960 brings it into
			// view.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap runs, mCurScreen already holds its target page, so re-aligning here would
		// jump straight to the end and cut the animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	private int keepInPages(int whichScreen) {
		// Clamps to 0..childCount-1: with 5 children, 7 becomes 4 and -1 becomes 0; with no
		// children it gives 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	public void setToScreen(int whichScreen) {
		// Stops a running snap so that computeScroll does not carry the view away from the page
		// set here.
		mScroller.forceFinished(true);
		mCurScreen = keepInPages(whichScreen);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	public void snapToScreen(int whichScreen) {
		mCurScreen = keepInPages(whichScreen);
		int delta = mCurScreen * getWidth() - getScrollX();
		// The duration in ms is twice the distance in pixels, so 480 px takes 960 ms and a zero
		// delta gives a zero-length scroll.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The redraw calls computeScroll, which starts stepping the animation.
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs; each postInvalidate asks for
		// another frame until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastMotionX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the distance from the down point counts, so a tap or a small jitter still
			// reaches the child.
			if (Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// UP, CANCEL and any other action end interception for this gesture.
			mDragging = false;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created on the first event of a gesture and recycled on release.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch halts a running snap, so the finger takes over the page where it is.
			mScroller.forceFinished(true);
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left (x falling) raises scrollX. The int cast drops any fraction,
			// and that fraction is lost for good because mLastMotionX moves anyway.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float dragged = x - mDownX;
			// A positive value means the finger moved right, toward the previous page. With a
			// width of 480 the threshold is 160 (int division), so a 200 px right drag goes back
			// one page. Because this branch is tested first, a fast right fling wins even after a
			// long left drag.
			if (velocityX > SNAP_VELOCITY || dragged > getWidth() / 3) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY || -dragged > getWidth() / 3) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen(mCurScreen);
			}
			// Recycling and clearing it makes the next gesture obtain a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Consumes every event, so the layout keeps receiving the moves of a gesture that starts
		// on it.
		return true;
	}
}
