// Stand-in for the map SDK: a map view that draws no map; it keeps centre, span and overlays and places child views at their points.
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	GeoPoint mCenter = new GeoPoint(39915000, 116404000);// 北京
	int mLatSpan = 100000;
	int mLonSpan = 100000;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);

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
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int latSpan = Math.max(mLatSpan, 1);// a span of 0 (e.g. user level with the kiosk) would divide by 0
		int lonSpan = Math.max(mLonSpan, 1);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = 0;
			int y = 0;
			if (lp.point != null) {
				x = width / 2 + (int) ((long) (lp.point.getLongitudeE6() - mCenter.getLongitudeE6()) * width / lonSpan);
				y = height / 2 - (int) ((long) (lp.point.getLatitudeE6() - mCenter.getLatitudeE6()) * height / latSpan);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if ((lp.alignment & 0x07) == 0x01) {// centre horizontally
				x -= w / 2;
			}
			if ((lp.alignment & 0x70) == 0x50) {// bottom
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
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

		public static final int TOP_LEFT = 51;
		public static final int BOTTOM_CENTER = 81;

		GeoPoint point;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
