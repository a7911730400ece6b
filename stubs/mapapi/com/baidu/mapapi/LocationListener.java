// Stand-in for the map SDK: receives the device's location fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
