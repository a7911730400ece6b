/*
 * Runs one server request off the UI thread and parses the returned XML into KioskModel objects,
 * one per kiosk element. The caller passes the action path with its query as the single parameter,
 * which is appended to the base address. The result reaches the caller's Handler as a message with
 * what 1 and the list in obj: an empty list when no kiosk came back, null on any failure. No
 * message is sent if the task was cancelled.
 */
package linku.jfyjustmap.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步请求终端数据：请求服务器的action并解析返回的XML
 */
public class AsyncTaskXML extends AsyncTask<String, Integer, List<KioskModel>> {
	/**
	 * params[0] is appended as is, so a call with "getKiosksByDistance.action?mxcoords=…" requests
	 * that action under this base.
	 */
	private final String mStrURL = "http://www.app-service.example/";
	private Handler mHandler;

	public AsyncTaskXML(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	protected List<KioskModel> doInBackground(String... params) {
		// 没有终端时返回空列表，任何失败返回null
		List<KioskModel> mList = new ArrayList<KioskModel>();
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			Log.i("asd", mStrURL + params[0]);
			conn = (HttpURLConnection) new URL(mStrURL + params[0]).openConnection();
			is = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			// Non-null only between a kiosk start tag and its end tag, so field tags outside a
			// kiosk element are ignored.
			KioskModel kiosk = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("kiosk")) {
						kiosk = new KioskModel();
					} else if (kiosk != null) {
						if (tag.equals("kioskid")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() at the loop's end moves past it.
							kiosk.setKioskid(parser.nextText());
						} else if (tag.equals("kioskalias")) {
							kiosk.setKioskalias(parser.nextText());
						} else if (tag.equals("geographic")) {
							kiosk.setGeographic(parser.nextText());
						} else if (tag.equals("location")) {
							kiosk.setLocation(parser.nextText());
						} else if (tag.equals("concrete")) {
							kiosk.setConcrete(parser.nextText());
						} else if (tag.equals("imagepath")) {
							kiosk.setImagepath(parser.nextText());
						} else if (tag.equals("xcoords")) {
							kiosk.setXcoords(parser.nextText());
						} else if (tag.equals("ycoords")) {
							kiosk.setYcoords(parser.nextText());
						}
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("kiosk")) {
					mList.add(kiosk);
					kiosk = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return mList;
	}

	@Override
	protected void onPostExecute(List<KioskModel> result) {
		// Runs on the UI thread; the receiver tells failure (null), no kiosks (empty) and results
		// apart only through msg.obj.
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.obj = result;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
}
