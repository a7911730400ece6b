// Stand-in for the map SDK: one place found by MKSearch.
package com.baidu.mapapi;

public class MKPoiInfo {

	public String name;
	public GeoPoint pt;
}
