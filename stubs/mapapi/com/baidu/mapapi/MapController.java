// Stand-in for the map SDK: moves and zooms a MapView (sets its centre and span).
package com.baidu.mapapi;

public class MapController {

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once, where the SDK animates.
		mMapView.mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.mLatSpan = latSpanE6;
		mMapView.mLonSpan = lonSpanE6;
		mMapView.requestLayout();
		mMapView.invalidate();
	}
}
