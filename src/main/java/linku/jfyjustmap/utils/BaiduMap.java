/*
 * Creates and initialises a BMapManager with the application context and the map key, and listens
 * for its general errors. Any network-state or permission-state callback shows a long toast,
 * whatever the error code.
 */
package linku.jfyjustmap.utils;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 百度地图管理器的创建与初始化，并提示网络与授权Key的错误
 */
public class BaiduMap implements MKGeneralListener {
	public BMapManager mBMapMan = null;
	// 地图授权Key：占位值，发布前替换为申请到的Key
	public String mStrKey = "MAP_KEY_PLACEHOLDER";
	private Context mContext;

	public BaiduMap(Context context) {
		mContext = context;
		// The constructor takes an Application, so the application context is cast to it.
		mBMapMan = new BMapManager((Application) context.getApplicationContext());
		mBMapMan.init(mStrKey, this);
	}

	@Override
	public void onGetNetworkState(int iError) {
		Toast.makeText(mContext, "您的网络出错啦！", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetPermissionState(int iError) {
		Toast.makeText(mContext, "地图授权Key错误，请检查！", Toast.LENGTH_LONG).show();
	}
}
