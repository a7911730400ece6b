/*
 * First step of picking a kiosk: it lists area names from a string array and opens District for
 * the tapped one, asking for a result. A RESULT_OK reply is passed straight back with its kioskid,
 * and this activity closes, so the screens unwind to whoever started Branch. The back button and
 * the Back key also close it with a slide animation.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索分支
 *
 */
public class Branch extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button w_title_back_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;
	private Animation mAnimation;
	private String[] mCarte_String;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch);

		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);
		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText(R.string.branch);

		// onItemClick indexes this array by list position, and getAdapter builds one row per entry
		// in the same order.
		mCarte_String = getResources().getStringArray(R.array.carte_string);
		mListView = (ListView) findViewById(R.id.carte_list);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(getAdapter());
	}

	/**
	 * Request code 1 is the only one onActivityResult handles. The tapped area name goes along as
	 * the carte extra, which District shows as its title.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, District.class);
		intent.putExtra("carte", mCarte_String[position]);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Any result other than RESULT_OK leaves Branch open. On success the kioskid extra is copied
	 * into a new intent and returned, so the caller sees the same key that District sent.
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
		// Runs on every focus gain, so the logo shake replays after a 500 ms delay each time the
		// user comes back from District.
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
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int length = mCarte_String.length;
		for (int i = 0; i < length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("carte_area", mCarte_String[i]);
			list.add(map);
		}
		// Each row binds the key carte_area to the carte_area TextView in list_branch.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_branch, new String[] {"carte_area"}, new int[] {R.id.carte_area});
		return simpleAdapter;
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
