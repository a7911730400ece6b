/*
 * Shows one kiosk's details passed in through the intent: its text fields fill a five-row list,
 * and AsyncTaskImg fetches up to three pictures and posts them to mHandler, which puts them in
 * place of the progress bars. A GuideScrollLayout pages through its child views and is kept in
 * step with a row of generated radio dots: checking a dot scrolls the layout, and a page change
 * reported by the layout checks the matching dot. The locate button hands the kiosk's coordinates
 * and this screen's dialog to the static UserLocation owned by HomeMap, and dismissing that dialog
 * stops locating again.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linku.jfyjustmap.utils.AsyncTaskImg;
import linku.jfyjustmap.utils.KioskModel;
import linku.jfyjustmap.view.GuideScrollLayout;

/**
 * 终端详细信息类
 */
public class FinalParticulars extends Activity implements View.OnClickListener,
		GuideScrollLayout.OnViewChangeListener, CompoundButton.OnCheckedChangeListener,
		DialogInterface.OnDismissListener {

	// 接收传递过来的信息
	private KioskModel mKiosk;

	// 标题栏控件
	private Button w_title_back_btn, w_title_march_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;

	private ListView mListView;// 标志地列表显示
	/**
	 * Holds the list rows in order: alias, geographic, location, concrete and a trailing empty
	 * row; getAdapter reads it, so it must be filled before the adapter is set.
	 */
	private String[] mCarte_String;// 数组存放标志地名列表

	private Animation mAnimation;// 动画

	// 详细内容
	private ImageView particulars1, particulars2, particulars3;
	private ProgressBar pb1, pb2, pb3;

	// 网络相关
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;

	// 对话框
	private AlertDialog mAlertDialog;
	private TextView load_txt;// 对话框提示信息显示

	private AsyncTaskImg mAsyncTaskImg;

	// 图片列表类
	private List<Bitmap> mList;

	// 导航控件
	private GuideScrollLayout guide_scroll;
	private RadioGroup guide_radio_group;
	/**
	 * One dot per GuideScrollLayout child, each with an id equal to its page index.
	 */
	private RadioButton[] guide_raio;
	// 定义总的视图数量
	private int mViewCount;
	// 当前所在视图序号
	private int mCurSel;

	/**
	 * Handles two message codes: 0 when there is no active network, sent from onCreate, and 1
	 * carrying a List<Bitmap> in msg.obj from the AsyncTaskImg this handler is given to.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				Toast.makeText(getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_SHORT).show();
				break;

			case 1:

				// A null list and an empty list both stop here with a toast and leave the progress
				// bars spinning.
				mList = (List<Bitmap>) msg.obj;
				if (mList == null) {

					Toast.makeText(getApplicationContext(), "网络受限或服务器维护！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mList.size() == 0) {

					Toast.makeText(getApplicationContext(), "当前图片！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Bitmaps fill the slots in order, and anything past the third is ignored; with
				// two bitmaps, particulars1 and particulars2 get them, particulars3 keeps its
				// layout image, and all three progress bars are still hidden.
				if (mList.size() >= 1) {

					particulars1.setImageBitmap(mList.get(0));

				}
				if (mList.size() >= 2) {

					particulars2.setImageBitmap(mList.get(1));

				}
				if (mList.size() >= 3) {

					particulars3.setImageBitmap(mList.get(2));

				}
				pb1.setVisibility(View.GONE);
				pb2.setVisibility(View.GONE);
				pb3.setVisibility(View.GONE);

				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "introduce" extra must hold a KioskModel; every mKiosk getter below runs on it without a
		// null check.
		setContentView(R.layout.layout_final_particulars);

		// 获取前一个界面传递来的值
		mKiosk = (KioskModel) getIntent()
				.getSerializableExtra("introduce");

		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_march_btn = (Button) findViewById(R.id.w_title_march_btn);
		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText("终端信息");

		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);

		mCarte_String = new String[] { mKiosk.getKioskalias(),
				mKiosk.getGeographic(), mKiosk.getLocation(), mKiosk.getConcrete(), "" };
		mListView = (ListView) findViewById(R.id.particulars_list);
		particulars1 = (ImageView) findViewById(R.id.particulars1);
		particulars2 = (ImageView) findViewById(R.id.particulars2);
		particulars3 = (ImageView) findViewById(R.id.particulars3);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);
		pb3 = (ProgressBar) findViewById(R.id.pb3);
		guide_scroll = (GuideScrollLayout) findViewById(R.id.guide_scroll);

		w_title_march_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);
		w_title_march_btn.setOnClickListener(this);

		// Must come after mCarte_String is filled, since getAdapter builds one row per element.
		mListView.setAdapter(getAdapter());

		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.dialog)).create();
		// The dialog is shown once so its window exists for setContentView and for findViewById to
		// reach load_txt, then cancelled at once; the dismiss listener is set only afterwards, so
		// this first hide does not reach onDismiss.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(R.layout.dialog_msg);
		mAlertDialog.cancel();
		load_txt = (TextView) mAlertDialog.findViewById(R.id.load_txt);
		load_txt.setText("正在定位。。。");
		mAlertDialog.setOnDismissListener(this);

		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		// Without an active network the image task never starts and the handler gets code 0
		// instead.
		if (mNetworkInfo != null) {

			try {

				mAsyncTaskImg = new AsyncTaskImg(mHandler);
				Log.i("asd", mKiosk.getImagepath());
				mAsyncTaskImg.execute(mKiosk.getImagepath());

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			mHandler.sendEmptyMessage(0);

		}

		guide_radio_group = (RadioGroup) findViewById(R.id.guide_radio_group);
		mViewCount = guide_scroll.getChildCount();
		guide_raio = new RadioButton[mViewCount];

		for (int i = 0; i < mViewCount; i++) {

			guide_raio[i] = new RadioButton(this);
			// The id is the page index i, which onCheckedChanged passes to snapToScreen, so ids
			// must follow the layout's child order.
			guide_raio[i].setId(i);
			guide_raio[i].setLayoutParams(new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			// 设置内边距
			guide_raio[i].setPadding(10, 10, 10, 10);
			guide_raio[i].setButtonDrawable(R.drawable.dot_bg);
			guide_raio[i].setTag(i);
			guide_raio[i].setOnCheckedChangeListener(this);
			guide_radio_group.addView(guide_raio[i]);
			// Checking id 0 on each pass leaves the first dot checked, matching mCurSel = 0 below.
			guide_radio_group.check(0);
		}
		mCurSel = 0;
		guide_scroll.SetOnViewChangeListener(this);

	}

	// 窗口获得焦点时播放动画
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Posted 500 ms later on every focus gain, so the logo shakes again each time the
			// window regains focus.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// 播放动画
					w_title_logo_img.startAnimation(mAnimation);
				}

			}, 500);

		}
	}

	// 设置列表
	private ListAdapter getAdapter() {

		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		int count = mCarte_String.length;
		// Five strings give five maps, each putting its text under the key final_area, which
		// SimpleAdapter binds to R.id.final_area in list_final.
		for (int i = 0; i < count; i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("final_area", mCarte_String[i]);
			data.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.list_final, new String[] { "final_area" },
				new int[] { R.id.final_area });

		return simpleAdapter;
	}

	// 设置导航
	private void setCurPoint(int index) {
		// Ignores indices outside 0..mViewCount-1 and the page already current; with three pages,
		// 3 or -1 returns at once. Checking the dot fires onCheckedChanged, which snaps the layout
		// to that page.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		((RadioButton) guide_radio_group.getChildAt(index)).setChecked(true);
		mCurSel = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the one being unchecked also calls back, with false.
		if (isChecked) {
			// 滚动到选中按钮对应的视图
			guide_scroll.snapToScreen(buttonView.getId());
		}
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public void onBackPressed() {
		// The image task is cancelled as the activity closes, the same steps the title back button
		// takes.
		super.onBackPressed();
		finish();
		if (mAsyncTaskImg != null) {
			mAsyncTaskImg.cancel(true);
		}

		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏返回方法
		case R.id.w_title_back_btn:

			finish();
			if (mAsyncTaskImg != null) {
				mAsyncTaskImg.cancel(true);
			}
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		// 定位终端方法
		case R.id.w_title_march_btn:

			// Uses the static UserLocation created in HomeMap.onCreate, passing the y then x
			// coordinates and this activity's dialog, whose dismissal leads to onDismiss below.
			HomeMap.mUserLocation.MyLocationes(mAlertDialog, mKiosk.getYcoords(),
					mKiosk.getXcoords());
			break;

		}

	}

	// 对话框消失操作
	@Override
	public void onDismiss(DialogInterface dialog) {

		// Stops the locating started by the march button whenever the dialog goes away.
		HomeMap.mUserLocation.CloseMyLocations();

	}

}
