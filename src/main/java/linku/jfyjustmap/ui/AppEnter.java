/*
 * Entry screen that makes sure MessageService is running and then hands over to HomeMap. A
 * background thread scans the running services and starts the service only when its class name is
 * not found. The guide pager gets one radio dot per child page, kept in step both ways: checking a
 * dot snaps the pager, and a page change checks the dot. EnterNext opens HomeMap once, 500 ms
 * after creation, or earlier on a click or Back.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import linku.jfyjustmap.utils.SharedPreferencesUtil;
import linku.jfyjustmap.view.GuideScrollLayout;

/**
 * 启动导航页面
 *
 */
public class AppEnter extends Activity implements GuideScrollLayout.OnViewChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private SharedPreferencesUtil mPreferences;
	private int mCurSel, mViewCount;
	private GuideScrollLayout guide_scroll;
	private RadioGroup guide_radio_group;
	private RadioButton[] guide_raio;
	private ImageView guide_img_start, guide_splash_img, guide_close_img01, guide_close_img02, guide_close_img03;
	private Animation animation;
	private Intent intent;

	/**
	 * Guard for EnterNext, so the delayed runnable, clicks and Back together start HomeMap only
	 * once.
	 */
	private Boolean StartEnter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_enter);

		// Only the first 30 running services that are reported get searched, and any match among
		// them skips startService.
		new Thread(new Runnable() {
			public void run() {
				boolean mServiceWorked = false;
				List<ActivityManager.RunningServiceInfo> runningService = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
						.getRunningServices(30);
				for (int i = 0; i < runningService.size(); i++) {
					if (runningService.get(i).service.getClassName().equals("linku.jfyjustmap.ui.MessageService")) {
						mServiceWorked = true;
					}
				}
				if (!mServiceWorked) {
					Intent service = new Intent(AppEnter.this, MessageService.class);
					AppEnter.this.startService(service);
				}
			}
		}).start();

		intent = new Intent(this, HomeMap.class);
		mPreferences = new SharedPreferencesUtil(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

		guide_splash_img = (ImageView) findViewById(R.id.guide_splash_img);
		guide_close_img01 = (ImageView) findViewById(R.id.guide_close_img01);
		guide_close_img02 = (ImageView) findViewById(R.id.guide_close_img02);
		guide_close_img03 = (ImageView) findViewById(R.id.guide_close_img03);
		guide_img_start = (ImageView) findViewById(R.id.guide_img_start);
		guide_scroll = (GuideScrollLayout) findViewById(R.id.guide_scroll);

		animation.setFillAfter(true);
		// Posted to a main-thread handler, this runs EnterNext 500 ms after onCreate whether or
		// not the guide was touched.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPreferences.getPreferences("app_first");
				EnterNext();
			}
		}, 500);

		guide_close_img01.setOnClickListener(this);
		guide_close_img02.setOnClickListener(this);
		guide_close_img03.setOnClickListener(this);
		guide_img_start.setOnClickListener(this);
		// 获得Scroll里面的孩子个数
		mViewCount = guide_scroll.getChildCount();

		// linearLayout容器
		guide_radio_group = (RadioGroup) findViewById(R.id.guide_radio_group);
		guide_radio_group.setVisibility(View.VISIBLE);
		// Dot ids and tags are the page indices, which onCheckedChanged passes straight to
		// snapToScreen; with 3 pages the dots get ids 0, 1 and 2.
		guide_raio = new RadioButton[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			guide_raio[i] = new RadioButton(this);
			guide_raio[i].setId(i);
			guide_raio[i].setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			guide_raio[i].setPadding(20, 20, 20, 20);
			guide_raio[i].setButtonDrawable(R.drawable.dot_bg);
			guide_raio[i].setTag(i);
			guide_raio[i].setOnCheckedChangeListener(this);
			guide_radio_group.addView(guide_raio[i]);
			// Checks the first dot, id 0, so page 0 is marked before any scroll.
			guide_radio_group.check(guide_raio[0].getId());
		}

		mCurSel = 0;
		guide_scroll.SetOnViewChangeListener(this);
	}

	public void EnterNext() {
		if (!StartEnter) {
			StartEnter = true;
			this.startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
		}
	}

	/**
	 * Ignores indices outside the page range and the current page, so with 3 pages an index of 3
	 * or -1 returns at once. Otherwise it checks the dot at that position, which in turn fires
	 * onCheckedChanged.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		((RadioButton) guide_radio_group.getChildAt(index)).setChecked(true);
		mCurSel = index;
	}

	/**
	 * Each close image swaps to its pressed drawable first; every view registered here, including
	 * the start image, ends in EnterNext.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_close_img01:
			guide_close_img01.setImageResource(R.drawable.guide_close_pressed);
			break;
		case R.id.guide_close_img02:
			guide_close_img02.setImageResource(R.drawable.guide_close_pressed);
			break;
		case R.id.guide_close_img03:
			guide_close_img03.setImageResource(R.drawable.guide_close_pressed);
			break;
		}
		EnterNext();
	}

	public void onBackPressed() {
		EnterNext();
	}

	/**
	 * The dot that loses its check also reports here with isChecked false and is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			guide_scroll.snapToScreen(buttonView.getId());
		}
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

}
