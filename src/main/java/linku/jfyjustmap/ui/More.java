/*
 * Shows the "more" screen, where each row starts another screen, a phone call, an email chooser, a
 * web page or an AsyncTaskUp run. The title back button and the Back key close it. onCreate wires
 * every row to onClick, which dispatches by comparing view ids, and each click ends with the same
 * slide transition. The title logo shakes half a second after the window gains focus.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import linku.jfyjustmap.utils.AsyncTaskUp;

public class More extends Activity implements View.OnClickListener{
	private Button	w_title_back_btn;
	private ImageView w_title_logo_img;
	private Animation mAnimation;
	private TextView				w_title_name_txt;
	private RelativeLayout about_me,
	servert_referral,service_phone,stock_phone,mail,servert_url
	,servert_up;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);
		w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
		w_title_back_btn.setVisibility(View.VISIBLE);
		w_title_back_btn.setOnClickListener(this);
		w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
		mAnimation = AnimationUtils.loadAnimation(this,R.anim.shake_y);
		w_title_name_txt = (TextView)findViewById(R.id.w_title_name_txt);
		w_title_name_txt.setText(R.string.more);
		about_me = (RelativeLayout) findViewById(R.id.about_me);
		about_me.setOnClickListener(this);
		servert_referral = (RelativeLayout) findViewById(R.id.servert_referral);
		servert_referral.setOnClickListener(this);
		service_phone = (RelativeLayout) findViewById(R.id.service_phone);
		service_phone.setOnClickListener(this);
		stock_phone = (RelativeLayout) findViewById(R.id.stock_phone);
		stock_phone.setOnClickListener(this);
		mail = (RelativeLayout) findViewById(R.id.mail);
		mail.setOnClickListener(this);
		servert_url = (RelativeLayout) findViewById(R.id.servert_url);
		servert_url.setOnClickListener(this);
		servert_up = (RelativeLayout) findViewById(R.id.servert_up);
		servert_up.setOnClickListener(this);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// The 500 ms delay lets the window show before the shake starts; it repeats each time
			// focus returns, for example after coming back from a launched screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					w_title_logo_img.startAnimation(mAnimation);
				}
			}, 500);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back is checked first; every other id shares one fresh Intent, filled by whichever
		// branch matches.
		if(v.getId() == w_title_back_btn.getId()) {
			finish();
		} else
		{
			Intent intent = new Intent();
			if(v.getId() == about_me.getId())
			{
				intent.setClass(this, AboutMe.class);
				startActivity(intent);
			} else if(v.getId() == servert_referral.getId())
			{
				intent.setClass(this, ServiceList.class);
				startActivity(intent);
			}else if(v.getId() == service_phone.getId())
			{
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				intent.setAction(Intent.ACTION_CALL);   
				Uri data=Uri.parse("tel:"+"4000000001"); //被拨打号码 
				intent.setData(data); 
				startActivity(intent);
			}else if(v.getId() == stock_phone.getId())
			{
				intent.setAction(Intent.ACTION_CALL);   
				Uri data=Uri.parse("tel:"+"4000000002"); //被拨打号码 
				intent.setData(data); 
				startActivity(intent);
			}else if(v.getId() == mail.getId())
			{
				// The message/rfc822 type limits the chooser to apps that handle email, with
				// recipient, subject and body prefilled as extras.
				final Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("message/rfc822");
		        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"test@gmail.com"});
		        i.putExtra(Intent.EXTRA_SUBJECT, "subject goes here");
		        i.putExtra(Intent.EXTRA_TEXT   , "body goes here");
		        startActivity(Intent.createChooser(i, "Select email application."));
			}else if(v.getId() == servert_url.getId()){
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://www.app-service.example");
				intent.setData(content_url);
				// This prefers the stock browser class. On a device without it, any browser opens
				// the site.
				intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Clearing the component turns the explicit intent into a plain ACTION_VIEW
					// for the URL, letting the system pick the handler.
					intent.setComponent(null);
					startActivity(intent);
				}
			}else if(v.getId() == servert_up.getId()){
				// A new task object is made on each click, because an AsyncTask instance can be
				// executed only once.
				AsyncTaskUp mAsyncTaskUp = new AsyncTaskUp(this,true);
				mAsyncTaskUp.execute("");
			}
		}
		// Runs after every branch, including back, so both leaving and opening screens use the
		// same slide animation.
		overridePendingTransition(R.anim.left_in,R.anim.left_out);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys, such as volume, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in,R.anim.left_out);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
