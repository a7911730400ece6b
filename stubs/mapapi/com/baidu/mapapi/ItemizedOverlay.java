// Stand-in for the map SDK: an overlay of markers, each drawn bottom-centre on its item's point; a tap on a marker is onTap(i).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private ArrayList<Item> mItems = new ArrayList<Item>();
	private Drawable mMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	// Where item i's marker is drawn on the map view.
	private Rect bounds(int i, MapView mapView) {
		int x = mapView.toX(mItems.get(i).getPoint()) - mMarker.getIntrinsicWidth() / 2;
		int y = mapView.toY(mItems.get(i).getPoint()) - mMarker.getIntrinsicHeight();
		return new Rect(x, y, x + mMarker.getIntrinsicWidth(), y + mMarker.getIntrinsicHeight());
	}

	/**
	 * Each marker is forced bottom-centre on its point, overriding the drawable's bounds, which
	 * the SDK uses to place it.
	 */
	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; i < mItems.size(); i++) {
			mMarker.setBounds(bounds(i, mapView));
			mMarker.draw(canvas);
		}
	}

	// A tap on the map: the topmost marker that holds it is tapped; beside every marker, nothing is.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		int x = mapView.toX(p);
		int y = mapView.toY(p);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (bounds(i, mapView).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
