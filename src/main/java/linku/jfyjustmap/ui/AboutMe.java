/*
 * Shows the about screen: a title bar whose back button carries the "more" string, a title text,
 * and a logo that shakes each time the window gains focus. The shake animation is loaded once in
 * onCreate and started half a second after every focus gain. The Back key and the title back
 * button both end the activity in the same way, finishing it and then applying the left slide
 * transition.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutMe extends Activity implements View.OnClickListener {
	private Button w_title_back_btn;
	private ImageView w_title_logo_img;
	private TextView w_title_name_txt;
	private Animation mAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_aboutme);

		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_back_btn.setText(R.string.more);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);

		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		// Only loaded here; onWindowFocusChanged starts it, so the same Animation object is
		// replayed on every focus gain.
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);

		w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText(R.string.aboutme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The Handler is made on the main thread, so the delayed Runnable touches the logo on
			// the UI thread 500 ms after focus returns.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					w_title_logo_img.startAnimation(mAnimation);
				}
			}, 500);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Must come right after finish so the closing uses left_in and left_out instead of the
			// default transition.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		// Back is consumed by returning true after finishing; any other key goes to the default
		// handling.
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
