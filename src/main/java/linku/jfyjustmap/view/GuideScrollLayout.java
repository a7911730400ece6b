/*
 * Lays its children side by side, each as wide and tall as the layout, and pages between them by
 * scrolling its own content. Touch moves drag the content; on release the finger's speed or the
 * nearest page picks a target, and snapToScreen starts a Scroller animation. The animation
 * advances only through computeScroll on each redraw. The listener is told the new page index as
 * soon as a target is chosen.
 */
package linku.jfyjustmap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页滑动布局：子视图并排，每页与布局同大，拖动或快速滑动切换到相邻页
 */
public class GuideScrollLayout extends ViewGroup {
	/**
	 * In pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public GuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured with the layout's own specs, so every page gets the layout's
			// size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + getWidth(), getHeight());
				left += getWidth();
			}
		}
	}

	// 滑动到指定页并通知监听者
	public void snapToScreen(int whichScreen) {
		// Clamps to a real page: with 3 children, -1 becomes 0 and 5 becomes 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is twice the distance in milliseconds: one page of width 320 takes 640 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The page index and the listener are updated at once, before the animation ends and even
		// when no scroll was needed.
		mCurScreen = whichScreen;
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each step scrolls and asks for another redraw, so the
		// page only moves as the view is drawn.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// A new touch stops a running snap so dragging starts from where the content now
				// is.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes x smaller and scrollX larger, which shows the next page.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			// 快速滑动切换到前后页，否则停到离得最近的一页
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page is chosen.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Nearest page by the content's centre: with width 320 and scrollX 200, (200 +
				// 160) / 320 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Consumes every event so the layout keeps getting the move and up events of the gesture.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}
}
