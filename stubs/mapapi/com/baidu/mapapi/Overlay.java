// Stand-in for the map SDK: base class of what a MapView keeps over its map; it draws nothing and takes no tap.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
