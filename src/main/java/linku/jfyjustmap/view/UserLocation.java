/*
 * Uses the map manager's location updates in two ways. MyLocation registers this object; the first
 * fix stops updates, centres the map on it, and requests nearby kiosks through AsyncTaskXML, whose
 * result goes to HomeMap's mHandler. MyLocationes stores a dialog and a kiosk point, shows the
 * dialog and registers mKioskListener, which frames both the fix and the kiosk and then cancels
 * the dialog. The context must be a HomeMap for the nearby request.
 */
package linku.jfyjustmap.view;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;

import linku.jfyjustmap.ui.HomeMap;
import linku.jfyjustmap.utils.AsyncTaskXML;

/**
 * 用户定位：定位后显示附近终端，或同时显示用户与所选终端
 */
public class UserLocation implements LocationListener {
	private Context mContext;
	private BMapManager mBMapMan;
	private MapView mMapView;

	// 定位终端时的对话框与终端位置
	private AlertDialog mKioskDialog;
	private GeoPoint mKioskPoint;

	// 附近终端的结果由HomeMap的Handler关闭其对话框并更新其标记层overItemT
	public UserLocation(Context context, BMapManager bMapMan, MapView mapView, OverItemT overItemT,
			AlertDialog alertDialog) {
		mContext = context;
		mBMapMan = bMapMan;
		mMapView = mapView;
	}

	// 开启定位，定位后请求附近终端
	public void MyLocation() {
		mBMapMan.getLocationManager().requestLocationUpdates(this);
	}

	public void CloseMyLocation() {
		mBMapMan.getLocationManager().removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// 只用第一次定位结果
		CloseMyLocation();
		mMapView.getController().animateTo(
				new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		// Dividing by the same factors that OverItemT.getPoint multiplies by turns the fix into
		// server coordinates, so the returned kiosks convert back onto the map. The cast fails
		// unless the context is a HomeMap.
		new AsyncTaskXML(((HomeMap) mContext).mHandler).execute("getKiosksByDistance.action?mxcoords="
				+ location.getLongitude() / 1.0000568461567492 + "&mycoords="
				+ location.getLatitude() / 1.0002012762190962);
	}

	// 开启定位，定位后在地图上同时显示用户和终端
	public void MyLocationes(AlertDialog alertDialog, String ycoords, String xcoords) {
		mKioskDialog = alertDialog;
		// Converted once, here, into microdegrees for every later fix.
		mKioskPoint = OverItemT.getPoint(ycoords, xcoords);
		mKioskDialog.show();
		mBMapMan.getLocationManager().requestLocationUpdates(mKioskListener);
	}

	public void CloseMyLocations() {
		mBMapMan.getLocationManager().removeUpdates(mKioskListener);
	}

	private LocationListener mKioskListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			int lat = (int) (location.getLatitude() * 1E6);
			int lon = (int) (location.getLongitude() * 1E6);
			// Centre is the integer midpoint: fix latitude 39904600 and kiosk 39914600 give
			// 39909600.
			mMapView.getController().animateTo(new GeoPoint((lat + mKioskPoint.getLatitudeE6()) / 2,
					(lon + mKioskPoint.getLongitudeE6()) / 2));
			// Spans are the absolute differences, so that example asks for a latitude span of
			// 10000.
			mMapView.getController().zoomToSpan(Math.abs(lat - mKioskPoint.getLatitudeE6()),
					Math.abs(lon - mKioskPoint.getLongitudeE6()));
			// 取消对话框后由其监听者停止定位
			mKioskDialog.cancel();
		}
	};
}
