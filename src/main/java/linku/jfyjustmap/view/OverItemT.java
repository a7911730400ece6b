/*
 * Map layer with one marker per kiosk, plus a pop-up bubble for the tapped one. mGeoList and mList
 * are parallel lists built in the same order, so a marker index finds its KioskModel.
 * updateOverlay rebuilds both lists, calls populate so the base class re-reads size and
 * createItem, and moves the map to the first kiosk. Tapping a marker fills and places the bubble,
 * tapping the bubble opens FinalParticulars with that kiosk, and tapping elsewhere hides the
 * bubble.
 */
package linku.jfyjustmap.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import linku.jfyjustmap.ui.FinalParticulars;
import linku.jfyjustmap.ui.R;
import linku.jfyjustmap.utils.KioskModel;

/**
 * 地图终端标记层：每个终端一个标记，点击标记弹出气泡，点击气泡查看终端详细信息
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private List<KioskModel> mList = new ArrayList<KioskModel>();
	private KioskModel mKiosk;// 气泡当前显示的终端
	private Context mContext;
	private View mPopView;
	private MapView mMapView;
	private TextView pop_kioskalias, pop_location;

	public OverItemT(Drawable marker, Context context, View popView, MapView mapView) {
		super(marker);
		mContext = context;
		mPopView = popView;
		mMapView = mapView;
		pop_kioskalias = (TextView) popView.findViewById(R.id.pop_kioskalias);
		pop_location = (TextView) popView.findViewById(R.id.pop_location);
		mPopView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FinalParticulars.class);
				// mKiosk is the kiosk of the last tapped marker; the bubble is only shown after
				// such a tap has set it.
				intent.putExtra("introduce", mKiosk);
				mContext.startActivity(intent);
			}
		});
		// Called with empty lists, so the layer starts with no markers.
		populate();
	}

	// 服务器坐标换算回地图坐标，与HomeMap请求时的换算相反
	public static GeoPoint getPoint(String ycoords, String xcoords) {
		// Server latitude and longitude are scaled by fixed factors and turned into microdegrees,
		// truncating toward zero: "40" gives 40.00805105… × 1E6, that is 40008051. A null or
		// non-numeric string throws.
		return new GeoPoint((int) (Double.parseDouble(ycoords) * 1.0002012762190962 * 1E6),
				(int) (Double.parseDouble(xcoords) * 1.0000568461567492 * 1E6));
	}

	// 以新的终端列表替换全部标记，并移动到第一个终端
	public void updateOverlay(List<KioskModel> list) {
		// The caller's list itself is kept, not copied, and must stay in step with mGeoList for
		// onTap.
		mList = list;
		mGeoList.clear();
		for (KioskModel k : list) {
			mGeoList.add(new OverlayItem(getPoint(k.getYcoords(), k.getXcoords()), k.getKioskalias(), k.getLocation()));
		}
		// Needed after every change so the base class re-reads size and createItem.
		populate();
		// Needs a non-empty list; with no kiosks, get(0) throws.
		mMapView.getController().animateTo(mGeoList.get(0).getPoint());
		mMapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	// 点击标记，在标记处显示气泡
	@Override
	protected boolean onTap(int i) {
		// The same index works in both lists because updateOverlay adds to mGeoList in mList's
		// order.
		mKiosk = mList.get(i);
		pop_kioskalias.setText(mKiosk.getKioskalias());
		pop_location.setText(mKiosk.getLocation());
		// Anchored at the marker's point by its bottom centre, so the bubble sits above the
		// marker.
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, getItem(i).getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		return true;
	}

	// 点击地图其他位置，隐藏气泡
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Hidden on every tap this method receives, before the base class handles the tap.
		mPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}
}
