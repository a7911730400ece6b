// Stand-in for the map SDK: hands on the device's GPS fixes from android.location.LocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;

public class MKLocationManager {

	private LocationManager mManager;
	private HashMap<LocationListener, android.location.LocationListener> mWrappers = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener wrapper = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		removeUpdates(listener);
		mWrappers.put(listener, wrapper);
		// Only GPS fixes arrive, with no minimum time or distance; the SDK's manager can also
		// locate by network.
		mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, wrapper, Looper.getMainLooper());
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener wrapper = mWrappers.remove(listener);
		if (wrapper != null) {
			mManager.removeUpdates(wrapper);
		}
	}
}
