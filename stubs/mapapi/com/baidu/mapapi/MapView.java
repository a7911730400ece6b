// Stand-in for the map SDK: a map view that draws no map, only its overlays' markers; it keeps centre and span, places child views at their points and hands taps to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	GeoPoint mCenter = new GeoPoint(39915000, 116404000);// 北京
	int mLatSpan = 100000;
	int mLonSpan = 100000;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private float mDownX, mDownY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getLatitudeSpan() {
		return mLatSpan;
	}

	public int getLongitudeSpan() {
		return mLonSpan;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * Shows no zoom controls, unlike the SDK's view.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	// Linear projection: the centre is the middle of the view, the spans are its width and height.
	// A span of 0 (e.g. user level with the kiosk) counts as 1, so nothing divides by 0.
	int toX(GeoPoint point) {
		return getWidth() / 2 + (int) ((long) (point.getLongitudeE6() - mCenter.getLongitudeE6()) * getWidth() / Math.max(mLonSpan, 1));
	}

	int toY(GeoPoint point) {
		return getHeight() / 2 - (int) ((long) (point.getLatitudeE6() - mCenter.getLatitudeE6()) * getHeight() / Math.max(mLatSpan, 1));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = 0;
			int y = 0;
			if (lp.point != null) {
				x = toX(lp.point);
				y = toY(lp.point);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if ((lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			}
			if ((lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	// The overlays first, so the child views (the pop-up) stay above the markers.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
		super.dispatchDraw(canvas);
	}

	// A tap (down and up without a drag) goes back through the projection to each overlay.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags and pinches do nothing here, where the SDK's view pans and zooms.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint p = new GeoPoint(mCenter.getLatitudeE6() - (int) ((long) ((int) event.getY() - getHeight() / 2) * mLatSpan / getHeight()),
					mCenter.getLongitudeE6() + (int) ((long) ((int) event.getX() - getWidth() / 2) * mLonSpan / getWidth()));
			for (Overlay overlay : mOverlays) {
				overlay.onTap(p, this);
			}
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		GeoPoint point;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
