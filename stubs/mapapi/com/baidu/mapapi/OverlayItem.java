// Stand-in for the map SDK: one marker of an ItemizedOverlay.
package com.baidu.mapapi;

public class OverlayItem {

	private GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// Title and snippet are dropped, unlike the SDK's item.
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
