/*
 * Hosts the Baidu map screen: it sets up the map manager, a hidden popup view and a kiosk marker
 * overlay, and lets the user search place names, locate themselves, or open the kiosk list and
 * more pages. Place search runs through MKSearch, whose results arrive in onGetPoiResult and fill
 * the autocomplete dropdown; picking a name moves the map there and asks the server through
 * AsyncTaskXML for nearby kiosks. A kiosk id returned from the Branch page leads to a single-kiosk
 * request the same way. Every server reply reaches mHandler, which closes the shared progress
 * dialog and hands the kiosk list to the overlay, while dismissing that dialog cancels the pending
 * request and stops locating.
 */
package linku.jfyjustmap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

import java.util.List;

import linku.jfyjustmap.utils.AsyncTaskUp;
import linku.jfyjustmap.utils.AsyncTaskXML;
import linku.jfyjustmap.utils.BaiduMap;
import linku.jfyjustmap.utils.KioskModel;
import linku.jfyjustmap.utils.SharedPreferencesUtil;
import linku.jfyjustmap.view.OverItemT;
import linku.jfyjustmap.view.UserLocation;

/**
 * 地图主活动类
 */
public class HomeMap extends MapActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, MKSearchListener {

	private SharedPreferencesUtil mPreferences;// 应用数据操作类

	// UI相关
	private MapView mMapView;// 地图类
	private ImageView first_currse_a, first_currse_b;// 首次进入应用出现的引导图片

	private ImageButton home_orientation, home_carte, home_more;// 定位，查看导航页，更多按钮
	private ImageView w_title_logo_img;// 标题logo图片
	private Animation mAnimation;// 动画

	private AutoCompleteTextView home_search_input;// 首页搜索框
	private Button search_btn;// 首页搜索动作按钮

	// 百度地图相关类
	private BaiduMap mBaiduMap;
	private MKSearch mSearch;
	/**
	 * Latest place search result; a failed search leaves it as it was, and onItemClick looks names
	 * up in it.
	 */
	private List<MKPoiInfo> mPoiList;

	// 百度地图定位类
	public static UserLocation mUserLocation;

	// 网络相关
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;

	// 对话框
	private AlertDialog mAlertDialog;

	// 地图气泡层
	private View mPopView;

	// 地图动态标记类
	private OverItemT overitem;
	private List<KioskModel> mList;

	private AsyncTaskXML mAsyncTaskXML;// 异步请求数据类

	private ArrayAdapter<String> adapter;// 搜索自动完成适配器

	/**
	 * One Intent reused for the Branch and More pages; setClass replaces its target each time.
	 */
	private Intent intent;// Intent对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_home);

		/*
		 * 初始化百度地图管理器
		 */
		mBaiduMap = new BaiduMap(this);
		// When BaiduMap leaves mBMapMan null, a manager is built and initialised with mStrKey
		// here, because initMapActivity below needs one; the toast is shown every time this branch
		// runs.
		if (mBaiduMap.mBMapMan == null) {

			mBaiduMap.mBMapMan = new BMapManager(getApplication());
			mBaiduMap.mBMapMan.init(mBaiduMap.mStrKey,
					new BaiduMap(this));

			Toast.makeText(this, "您的应用出现错误啦，请重新进入！", Toast.LENGTH_LONG).show();

		}
		super.initMapActivity(mBaiduMap.mBMapMan);

		mMapView = (MapView) findViewById(R.id.home_mapView);
		mMapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		mMapView.setDrawOverlayWhenZooming(true);// 缩放时绘制覆盖物

		// 获取气泡布局
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// 添加气泡布局到地图，左上对齐
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		// 默认不显示气泡层
		mPopView.setVisibility(View.GONE);

		// 设置终端标记
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		overitem = new OverItemT(marker, this, mPopView, mMapView);
		mMapView.getOverlays().add(overitem);

		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.dialog)).create();
		// Shown once so the window exists for the custom layout, then cancelled at once; the
		// dismiss listener is set afterwards, so this first hide does not run onDismiss.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(R.layout.dialog_msg);
		mAlertDialog.cancel();
		mAlertDialog.setOnDismissListener(this);

		// Kept in a static field so FinalParticulars can reuse it; it shares the map manager, map
		// view, overlay and dialog with this activity.
		mUserLocation = new UserLocation(this, mBaiduMap.mBMapMan, mMapView,
				overitem, mAlertDialog);

		// 首次进入引导图片设置
		first_currse_a = (ImageView) findViewById(R.id.home_guide_first);
		first_currse_a.setOnClickListener(this);
		first_currse_b = (ImageView) findViewById(R.id.home_guide_second);
		first_currse_b.setOnClickListener(this);

		mPreferences = new SharedPreferencesUtil(this);

		// An empty app_first value shows both guide images and stores OK, so later launches leave
		// them hidden; each image hides itself when tapped.
		if (mPreferences.getPreferences("app_first").equals("")) {

			mPreferences.setPreferences("app_first", "OK");
			first_currse_a.setVisibility(View.VISIBLE);
			first_currse_b.setVisibility(View.VISIBLE);

		}

		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);

		// 搜索框控件初始化
		home_search_input = (AutoCompleteTextView) findViewById(R.id.home_search_input);
		// Threshold 1 lets the dropdown open after a single typed character.
		home_search_input.setThreshold(1);
		home_search_input.setOnItemClickListener(this);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		intent = new Intent();

		// 底部导航栏设置
		home_orientation = (ImageButton) findViewById(R.id.home_orientation);
		home_orientation.setOnClickListener(this);

		home_carte = (ImageButton) findViewById(R.id.home_carte);
		home_carte.setOnClickListener(this);

		home_more = (ImageButton) findViewById(R.id.home_more);
		home_more.setOnClickListener(this);

		mSearch = new MKSearch();
		// Registers this activity as the listener, so place searches end in onGetPoiResult.
		mSearch.init(mBaiduMap.mBMapMan, this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);

		AsyncTaskUp mAsyncTaskUp = new AsyncTaskUp(HomeMap.this, false);
		mAsyncTaskUp.execute("");
	}

	// 异步请求数据后Handler处理结果
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Every message closes the dialog first, and that cancel runs onDismiss, which also
			// cancels mAsyncTaskXML and stops locating.
			if (mAlertDialog.isShowing()) {

				mAlertDialog.cancel();

			}
			switch (msg.what) {

			case 0:

				Toast.makeText(getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_SHORT).show();
				break;

			case 1:

				// Null and empty lists end with a toast and leave the overlay unchanged; otherwise
				// the overlay is redrawn with the new kiosks.
				mList = (List<KioskModel>) msg.obj;
				if (mList == null) {

					Toast.makeText(getApplicationContext(), "网络受限或服务器维护！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mList.size() == 0) {

					Toast.makeText(getApplicationContext(), "当前地区没有对应的设施！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				overitem.updateOverlay(mList);

				break;

			}

		};
	};

	// 获取百度地图检索结果
	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {

		// 错误号可参考MKEvent中的定义
		if (error != 0 || res == null) {

			// On failure mPoiList and the dropdown keep their previous contents.
			Toast.makeText(HomeMap.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();

		} else {

			// The adapter gets names in mPoiList order; onItemClick looks the clicked name up in mPoiList,
			// as the dropdown shows only the names that the typed text filters in.
			mPoiList = res.getAllPoi();
			adapter.clear();
			for (MKPoiInfo m : mPoiList) {

				adapter.add(m.name);

			}

			// Setting the current text again makes the field filter against the new adapter so the
			// dropdown can appear, and setSelection puts the cursor back at the end.
			home_search_input.clearListSelection();
			home_search_input.setAdapter(adapter);
			home_search_input.setText(home_search_input.getText());
			home_search_input.setSelection(home_search_input.length());
			Log.i("asd", "获取数据成功！");

		}

	}

	// 搜索结果点击，请求附近终端
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = adapter.getItem(position);
		// With duplicate names the first match wins; the loop has no bound, so the clicked name
		// must be present in mPoiList.
		for (position = 0; !mPoiList.get(position).name.equals(name); position++);
		mMapView.invalidate();
		mMapView.getController().animateTo(mPoiList.get(position).pt);
		// The dialog stays up until the handler replies or the user dismisses it, which cancels
		// the request.
		mAlertDialog.show();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {

			mAsyncTaskXML = new AsyncTaskXML(mHandler);

			try {

				// Microdegrees are turned into degrees and then divided by fixed factors: a
				// longitude of 116400000 becomes 116.4 and then about 116.3934, and a latitude of
				// 39900000 becomes 39.9 and then about 39.8920. Longitude goes in mxcoords,
				// latitude in mycoords.
				mAsyncTaskXML
						.execute("getKiosksByDistance.action?mxcoords="
								+ (mPoiList.get(position).pt.getLongitudeE6() / 1E6) / 1.0000568461567492
								+ "&mycoords="
								+ (mPoiList.get(position).pt.getLatitudeE6() / 1E6) / 1.0002012762190962);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			mHandler.sendEmptyMessage(0);

		}

	}

	// 获取终端对象返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the Branch launch in onClick; with RESULT_OK the returned intent
		// must carry a kioskid string extra, which is appended to the query as is.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			mAlertDialog.show();
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {

				mAsyncTaskXML = new AsyncTaskXML(mHandler);

				try {

					mAsyncTaskXML.execute("getKioskByID.action?kioskid="
							+ data.getExtras().getString("kioskid"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				mHandler.sendEmptyMessage(0);

			}

		}

	}

	// 对话框消失操作
	@Override
	public void onDismiss(DialogInterface dialog) {

		// Reached both from a user dismissal and from the handler's cancel; cancelling a task that
		// has already finished has no effect.
		if (mAsyncTaskXML != null) {

			mAsyncTaskXML.cancel(true);

		}
		mUserLocation.CloseMyLocation();// 关闭定位

	}

	// 监听类
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 定位监听方法
		case R.id.home_orientation:

			// This is the same dialog UserLocation received, so dismissing it stops locating
			// through onDismiss.
			mAlertDialog.show();
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {

				// 开启定位
				mUserLocation.MyLocation();

			} else {

				mHandler.sendEmptyMessage(0);

			}

			break;
		// 跳转终端列表页
		case R.id.home_carte:
			intent.setClass(this, Branch.class);
			// Started for a result with request code 1, which onActivityResult checks.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		// 跳转更多相关页
		case R.id.home_more:
			intent.setClass(this, More.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		// 搜索按钮动作
		case R.id.search_btn:

			if (home_search_input.getText() != null
					&& home_search_input.getText().length() > 0) {

				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// The trimmed keyword is searched only within the fixed city name given here;
				// results come back later to onGetPoiResult.
				if (mNetworkInfo != null) {

					// 城市内关键字检索
					mSearch.poiSearchInCity("北京", home_search_input.getText()
							.toString().trim());
					Toast.makeText(getApplicationContext(), "正在搜索，请稍等！",
							Toast.LENGTH_SHORT).show();

				} else {

					mHandler.sendEmptyMessage(0);

				}

			} else {

				Toast.makeText(getApplicationContext(), "没有输入关键词，无法查找！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		// 点击后隐藏首次进入指引图片
		case R.id.home_guide_second:

			first_currse_b.setVisibility(View.GONE);

			break;
		case R.id.home_guide_first:

			first_currse_a.setVisibility(View.GONE);
			break;
		}

	}

	// 监听点击返回键时间方法
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnResult = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 1500 ms exit: a first press at time t shows the toast and
			// sets exitTime to t; a second at t+1000 finishes and exits the process, while one at
			// t+2000 shows the toast again. With exitTime starting at 0, the first press always
			// shows the toast.
			if (System.currentTimeMillis() - exitTime > 1500) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		} else {
			returnResult = super.onKeyDown(keyCode, event);
		}
		return returnResult;
	}

	/**
	 * MapActivity requires this; no route is shown on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The remaining MKSearchListener callbacks stay empty, as only place search is used here.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
	}

	// 应用进入后台时停止百度地图
	@Override
	protected void onPause() {

		// Stopping on pause and starting on resume ties the map manager to the visible activity;
		// the null check skips a manager already destroyed.
		if (mBaiduMap.mBMapMan != null) {

			mBaiduMap.mBMapMan.stop();
		}
		super.onPause();

	}

	// 应用恢复时启动百度地图
	@Override
	protected void onResume() {

		if (mBaiduMap.mBMapMan != null) {

			mBaiduMap.mBMapMan.start();
		}
		super.onResume();

	}

	// 应用销毁时,销毁百度地图管理器
	@Override
	protected void onDestroy() {

		if (mBaiduMap.mBMapMan != null) {

			mBaiduMap.mBMapMan.destroy();
			// Clearing the field after destroy makes any later pause or resume check skip it.
			mBaiduMap.mBMapMan = null;
		}
		super.onDestroy();

	}

}
