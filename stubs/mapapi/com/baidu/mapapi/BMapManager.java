// Stand-in for the map SDK: the manager; it checks no key and owns the location manager.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	private MKLocationManager mLocationManager;

	public BMapManager(Application app) {
		mLocationManager = new MKLocationManager(app);
	}

	/**
	 * Accepts any key without calling back; the SDK verifies keys.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
