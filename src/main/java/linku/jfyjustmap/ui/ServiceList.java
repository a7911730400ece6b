/*
 * Shows a grid of services built from two parallel resource arrays, one of labels and one of
 * images, and opens ServicesDetails for the tapped cell with its position. getAdapter must run
 * while the image TypedArray is still open. It copies each resource id into the adapter data, and
 * onCreate then recycles the array. The title back button and the Back key both finish with the
 * slide transition.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceList extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Animation mAnimation;
	private Button w_title_back_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;
	private GridView details_list;
	private TypedArray imges;
	private String[] mClassify_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_servicelist);
		mClassify_txt = getResources().getStringArray(R.array.service_list_str_arr);		
		imges = getResources().obtainTypedArray(R.array.service_list_str_arr_img);
		details_list = (GridView) findViewById(R.id.details_list);
		details_list.setAdapter(getAdapter());
		// Recycled only after getAdapter has copied the ids out; moving this above setAdapter
		// would make getAdapter read a recycled array.
		imges.recycle();
		details_list.setOnItemClickListener(this);
		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);
		// The back button is labelled with the more string, naming the screen it returns to.
		w_title_back_btn.setText(R.string.more);
		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText(R.string.servicelist);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					w_title_logo_img.startAnimation(mAnimation);
				}
			}, 500);
		}
	}

	/**
	 * 列表适配器填充
	 */
	private ListAdapter getAdapter() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// The cell count follows the image array, so the label array must hold at least as many
		// entries or mClassify_txt[i] throws; with 6 images and 5 labels it fails at i = 5.
		int count = imges.length();
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// getResourceId falls back to 0 when an entry is not a resource; the two keys match
			// the from/to pairs given to SimpleAdapter below.
			item.put("details_img", imges.getResourceId(i, 0));
			item.put("details_txt", mClassify_txt[i]);
			data.add(item);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.grid_servicelist, new String[] { "details_img",
						"details_txt" }, new int[] { R.id.details_img,
						R.id.details_txt });
		return simpleAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ServicesDetails.class);
		// The position equals the index i used in getAdapter, so ServicesDetails receives the
		// array index of the tapped cell.
		intent.putExtra("details", position);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		// Back is consumed; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is registered with this listener, so any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.w_title_back_btn:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;

		default:
			break;
		}
	}
}
