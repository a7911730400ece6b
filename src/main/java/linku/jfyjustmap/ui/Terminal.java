/*
 * Lists terminal kiosks passed in by the caller as a serialized List<KioskModel> under
 * "introduce", one row per kiosk showing its alias and geographic text. Tapping a row returns that
 * kiosk's id as "kioskid" with RESULT_OK and closes the screen. The back button and the Back key
 * close it without setting a result, so the caller receives the default cancelled result. While
 * the window has focus, the title logo shakes after a 500 ms delay, as on the other title-bar
 * screens.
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

import linku.jfyjustmap.utils.KioskModel;

/**
 * 终端网点
 */
@SuppressWarnings("unchecked")
public class Terminal extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button w_title_back_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;
	private List<KioskModel> mIntroduce_Area;
	private ListView mListView;
	
	private Animation mAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_introduce);

		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		// The button label is whatever text the caller put in the "classify" extra.
		w_title_back_btn.setText(this.getIntent().getStringExtra("classify"));
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);

		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		
		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText("终端网点");

		// This must be assigned before getAdapter() runs at the end of onCreate, because
		// getAdapter reads its size and items. The cast is unchecked, which the class-level
		// SuppressWarnings covers.
		mIntroduce_Area = (List<KioskModel>) getIntent().getSerializableExtra(
				"introduce");
		mListView = (ListView) findViewById(R.id.introduce_list);
		// Rows are built in list order, so the clicked position indexes mIntroduce_Area directly.
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(getAdapter());
	}

	// List设置监听
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Intent intent = new Intent();

		Log.i("asd", mIntroduce_Area.get(position).getKioskid());
		intent.putExtra("kioskid", mIntroduce_Area.get(position).getKioskid());
		// The result is set before finish() so that it is delivered to the starting activity.
		setResult(Activity.RESULT_OK, intent);
		
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

	}
	
	/**
	 * 键盘按下监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		// Back is consumed; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w_title_back_btn:
			// No setResult here, so the caller sees RESULT_CANCELED.
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;

		}
	}
	
	public void onWindowFocusChanged( boolean hasFocus) { 
	    super.onWindowFocusChanged(hasFocus); 
	    if ( hasFocus) { 
	    	// Delayed by 500 ms on the UI thread. Every focus gain posts another shake.
	    	new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	w_title_logo_img.startAnimation(mAnimation);
	    	    }
	    	}, 500);
	    } 
	}

	/**
	 * Builds one map per kiosk. SimpleAdapter copies the value of the i-th key in the from-array
	 * into the view with the i-th id in the to-array. For example, a kiosk with alias "A" and
	 * geographic "G" becomes a row with "A" in introduce_txt and "G" in introduce_details. An
	 * empty kiosk list gives an empty ListView.
	 */
	private ListAdapter getAdapter() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		int c = mIntroduce_Area.size();
		for (int i = 0; i < c; i++) {
			map = new HashMap<String, String>();
			map.put("introduce_txt", mIntroduce_Area.get(i).getKioskalias());
			map.put("introduce_details", mIntroduce_Area.get(i)
					.getGeographic());
			list.add(map);
		}
		SimpleAdapter adpaterSimple = new SimpleAdapter(this, list,
				R.layout.list_introduce, new String[] { "introduce_txt",
						"introduce_details" }, new int[] {
						R.id.introduce_txt, R.id.introduce_details });
		return adpaterSimple;
	}

}
