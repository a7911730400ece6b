/*
 * Shows an announcement image saved in preferences, or closes at once when no announcement id is
 * stored. onCreate reads three saved values and shows a loading dialog. It then either starts
 * AsyncTaskImg with mHandler or, with no active network, sends mHandler a what-0 message. mHandler
 * closes the dialog and shows the first bitmap. Tapping the image opens the saved URL, and closing
 * the dialog cancels the task.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import linku.jfyjustmap.utils.AsyncTaskImg;
import linku.jfyjustmap.utils.SharedPreferencesUtil;

/**
 * 公告
 *
 */
public class Announce extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {
	private AlertDialog mAlertDialog;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;
	private AsyncTaskImg mAsyncTaskImg;
	private List<Bitmap> mListBitmap;
	ImageView xiv01;
	SharedPreferencesUtil spu;
	String[] info;
	ImageView guide_close_img01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_announce);
		
		xiv01 = (ImageView) findViewById(R.id.xiv01);
		xiv01.setOnClickListener(this);
		
		guide_close_img01 = (ImageView) findViewById(R.id.guide_close_img01);
		guide_close_img01.setOnClickListener(this);
		
		spu = new SharedPreferencesUtil(this);
		// Index 0 is the announcement id, 1 the image link given to the task, and 2 the URL that
		// onClick opens, so the order matters.
		info = new String[] { spu.getPreferences("dateId"), spu.getPreferences("imgLink"), spu.getPreferences("webUrl") };

		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog)).create();
		mAlertDialog.setOnDismissListener(this);
		if (!info[0].equals("")) {
			mAlertDialog.show();
			// The content view is set after show(), because AlertDialog installs its own layout
			// when first shown and would replace an earlier one.
			mAlertDialog.getWindow().setContentView(R.layout.dialog_msg);

			mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// A null active network means no connection, so the task is skipped and the what-0
			// path closes the dialog and shows the network toast.
			if (mNetworkInfo != null) {
				try {
					mAsyncTaskImg = new AsyncTaskImg(mHandler);
					Log.i("asd", info[1]);
					mAsyncTaskImg.execute(info[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mHandler.sendEmptyMessage(0);
			}
			
			
		} else {
			finish();
		}
		
		

	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and its view calls run there.
	 * Each message first closes the loading dialog, and cancel() dismisses it, which also runs
	 * onDismiss.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.cancel();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				mListBitmap = (List<Bitmap>) msg.obj;

				if (mListBitmap == null) {
					Toast.makeText(getApplicationContext(), "网络受限或服务器维护！", Toast.LENGTH_SHORT).show();
				} else {
					if (mListBitmap.size() == 0) {

						Toast.makeText(getApplicationContext(), "当前图片！", Toast.LENGTH_SHORT).show();

					}
					else {
						Log.i("asd", "成功");
						// Only the first bitmap is used, and it is set as the view's background.
						xiv01.setBackgroundDrawable(new BitmapDrawable(mListBitmap.get(0)));
					}
				}
				break;
			}
		}
	};

	/**
	 * Runs both when mHandler closes the dialog and when the user cancels it with Back. Cancelling
	 * a finished task has no effect, so only a pending download is stopped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mAsyncTaskImg != null) {
			mAsyncTaskImg.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiv01:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(info[2]);
			intent.setData(content_url);
			// The explicit class name prefers the stock browser; without it any browser opens the link.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Clearing the component makes the intent implicit, so the system picks any
				// activity that can view the URI.
				intent.setComponent(null);
				startActivity(intent);
			}
			break;

		case R.id.guide_close_img01:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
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
}
