/*
 * Second step of picking a kiosk: it lists facility categories for the area named in the carte
 * extra and looks up kiosks for the tapped one. onItemClick shows a loading dialog and, with an
 * active network, runs AsyncTaskXML with a query built from the area and the category. mHandler
 * closes the dialog and, for a non-empty KioskModel list, opens Terminal with it. A RESULT_OK from
 * Terminal is passed back with its kioskid, and this activity closes.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linku.jfyjustmap.utils.AsyncTaskXML;
import linku.jfyjustmap.utils.KioskModel;

/**
 * 分支区域
 *
 */
public class District extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {
	private Button w_title_back_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;
	private Animation mAnimation;
	private String[] mClassify_Area;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;
	private AsyncTaskXML mAsyncTaskXML;
	private AlertDialog mAlertDialog;
	private List<KioskModel> mList;
	String mClassify;
	private ListView mListView;
	// 最后一项没有图标
	private int[] mClassify_Img = { R.drawable.supermarket, R.drawable.bank, R.drawable.schools, R.drawable.office_premises, R.drawable.marketplace,
		R.drawable.community, R.drawable.organizational, 0};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classify);

		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_back_btn.setText(R.string.branch);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);
		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		// The area name becomes the title, and later code reads it back from this TextView for the
		// query and for Terminal's classify extra.
		w_title_name_txt.setText(getIntent().getStringExtra("carte"));

		mClassify_Area = getResources().getStringArray(R.array.classify_string);
		mListView = (ListView) findViewById(R.id.classify_list);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(getAdapter());

		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog)).create();
		mAlertDialog.setOnDismissListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same dialog is reused for every tap, and its content is set after each show()
		// because AlertDialog installs its own layout when shown.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(R.layout.dialog_msg);

		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			mClassify = mClassify_Area[position];
			try {
				mAsyncTaskXML = new AsyncTaskXML(mHandler);
				// Both values are URL-encoded as UTF-8; for example, area "A B" and category "C"
				// give findKioskByPartUnit.action?partition=A+B&unit=C.
				mAsyncTaskXML.execute("findKioskByPartUnit.action?partition=" + URLEncoder.encode(w_title_name_txt.getText().toString(), "utf-8")
						+ "&unit=" + URLEncoder.encode(mClassify_Area[position], "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no active network, the what-0 message closes the dialog and shows the network
			// error toast.
			mHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Bound to the main looper as a field. Each message first closes the dialog, which through
	 * onDismiss also cancels the task. For what 1, obj is the task's list: null gets the server
	 * toast and an empty list gets the no-facility toast.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.cancel();
			}
			switch (msg.what) {
			case 0:// 断网后会发送过来
				Toast.makeText(getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_SHORT).show();
				break;

			case 1:// 有返回值，判断成立就会发送过来
				mList = (List<KioskModel>) msg.obj;

				if (mList == null) {
					Toast.makeText(getApplicationContext(), "网络受限或服务器维护！", Toast.LENGTH_SHORT).show();
				} else {
					if (mList.size() == 0) {
						Toast.makeText(getApplicationContext(), "当前地区没有对应的设施！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(District.this, Terminal.class);
						// The cast requires the task's list to implement Serializable, and each
						// KioskModel is serialized when the intent is delivered.
						intent.putExtra("introduce", (Serializable) mList);
						// Despite its key, classify carries the area title, not the tapped
						// category.
						intent.putExtra("classify", w_title_name_txt.getText());
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				}
				break;
			}
		}
	};

	/**
	 * Only RESULT_OK for request 1 forwards kioskid and closes this activity; any other result
	 * leaves the category list showing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Log.i("asd", data.getExtras().getString("kioskid"));

				Intent intent = new Intent();
				intent.putExtra("kioskid", data.getExtras().getString("kioskid"));
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	}

	// 动画
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					w_title_logo_img.startAnimation(mAnimation);
				}
			}, 500);
		}
	}

	// 设置列表
	private ListAdapter getAdapter() {
		// for设置ListView内容
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The row count comes from the eight icons, and classify_string is read at the same index,
		// so it needs at least eight entries. Position i in the list is index i in both arrays.
		int length = mClassify_Img.length;
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The last icon value, 0, reaches SimpleAdapter as an Integer, which it passes to
			// setImageResource, so that row's icon stays empty.
			map.put("classify_img", mClassify_Img[i]);
			map.put("classify_area", mClassify_Area[i]);
			list.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_classify,
				new String[] { "classify_img", "classify_area" }, new int[] { R.id.classify_img, R.id.classify_area });
		return simpleAdapter;
	}
	/**
	 * Runs both when mHandler closes the dialog and when the user cancels it. Cancelling a
	 * finished task has no effect, so only a running lookup is stopped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mAsyncTaskXML!=null){
			mAsyncTaskXML.cancel(true);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
        }
        // Back is consumed; other keys, such as volume, get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w_title_back_btn:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		}
	}


}
