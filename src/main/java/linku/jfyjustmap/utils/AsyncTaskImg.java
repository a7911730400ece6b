/*
 * Downloads images in the background from one string of semicolon-separated URLs and decodes each
 * into a Bitmap. The resulting list is then passed to the given Handler on the main thread as a
 * message with what = 1 and the list as obj. A URL that fails is logged and skipped, so the list
 * can be shorter than the URL count. Undecodable data adds null, since BitmapFactory returns null
 * for it.
 */
package linku.jfyjustmap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AsyncTaskImg extends AsyncTask<String, Integer, List<Bitmap>> {
	private Handler mHandler;
	URL myFileUrl = null;
	InputStream is = null;
	HttpURLConnection conn = null;
	List<Bitmap> mList;

	public AsyncTaskImg(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	protected List<Bitmap> doInBackground(String... params) {
		// Only the first parameter is used. For example, "u1;u2" yields two downloads in that
		// order.
		String[] urls = params[0].split(";");
		int c = urls.length;
		mList = new ArrayList<Bitmap>();
		for (int i = 0; i < c; i++) {
			Log.i("asd", i + ":" + urls[i]);
			
			try {
				myFileUrl = new URL(urls[i]);

				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(true);
				conn.connect();
				is = conn.getInputStream();
				mList.add(BitmapFactory.decodeStream(is));
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every URL, so each connection is released before the next one is
				// opened.
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mList;
	}

	@Override
	protected void onPostExecute(List<Bitmap> result) {
		Log.i("asd", "onPostExecute" + isCancelled());
		// A cancelled task sends nothing, so the Handler never receives a partial result after
		// cancel().
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.obj = result;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
}
