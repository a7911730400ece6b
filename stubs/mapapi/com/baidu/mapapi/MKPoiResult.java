// Stand-in for the map SDK: the places found by one MKSearch.poiSearchInCity.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
