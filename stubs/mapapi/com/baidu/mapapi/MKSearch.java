// Stand-in for the map SDK: place search in the data file places.txt (city, name, latitude, longitude; tab-separated).
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MKSearch {

	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	// Finds the places of the city whose name contains key; answers later on the main thread.
	public int poiSearchInCity(String city, String key) {
		final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		try {
			// Reads the bundled places.txt where the SDK queries its online service, and every
			// match comes back at once.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					MKSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length == 4 && f[0].equals(city) && f[1].contains(key)) {
					MKPoiInfo poi = new MKPoiInfo();
					poi.name = f[1];
					poi.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[2]) * 1E6),
							(int) Math.round(Double.parseDouble(f[3]) * 1E6));
					pois.add(poi);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final MKSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (pois.isEmpty()) {
					listener.onGetPoiResult(null, 0, 100);
				} else {
					listener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
				}
			}
		});
		return 0;
	}
}
