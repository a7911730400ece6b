/*
 * Runs in the background, polls a web endpoint about once an hour, and posts a notification when
 * the endpoint reports a new dateId. Each start clears and requeues message 0 on mHandler. Message
 * 0 checks for an active network, queues message 1 and requeues itself an hour later. Message 1
 * runs getUp on a worker thread, which parses three tags into mUpgradeModel and queues message 2.
 * Message 2 compares the fetched dateId with the stored one, saves all three values when they
 * differ and queues message 3, which shows the notification.
 */
package linku.jfyjustmap.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import linku.jfyjustmap.utils.SharedPreferencesUtil;
import linku.jfyjustmap.utils.UpgradeModel;

public class MessageService extends Service{
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;
	private UpgradeModel mUpgradeModel = null; // 升级数据的Model
	private URL mURL;
	private final String mStrURL = "http://www.app-service.example/guess/";
	private InputStream mInputStream;
	private SharedPreferencesUtil spu;
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mUpgradeModel = new UpgradeModel();
		spu = new SharedPreferencesUtil(this);
		// A repeated start replaces the pending check, so one hourly loop runs.
		mHandler.removeMessages(0);
		// The first check runs after only 60 ms, so a fresh start polls almost at once; the hour
		// delay applies from the second check on.
		mHandler.sendEmptyMessageDelayed(0, 60);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// Without an active network no fetch is queued, but the hourly reschedule below
				// still runs, so polling resumes once a network returns.
				if (mNetworkInfo != null) {
					mHandler.sendEmptyMessage(1);
				}
				mHandler.sendEmptyMessageDelayed(0, 3600*1000); // 1小时查询一次
				break;
			case 1:
				getUp(); 
				break;
			case 2:
				// A dateId equal to the stored one means this item was already announced, so
				// nothing is saved or shown; a differing dateId is saved before message 3, so the
				// next poll treats it as known.
				if(!spu.getPreferences("dateId").equals(mUpgradeModel.getDateId()))
				{
					spu.setPreferences("dateId", mUpgradeModel.getDateId());
					spu.setPreferences("imgLink", mUpgradeModel.getImgLink());
					spu.setPreferences("webUrl", mUpgradeModel.getWebUrl());
					mHandler.sendEmptyMessage(3);
					
				}
				break;
			case 3:
				setNotification();
			break;
			default:
				break;
			}
		}
	};
	
	private void getUp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mURL = new URL(mStrURL);
					Log.i("asd", mStrURL);
					mInputStream = mURL.openStream();

					// 读取完整的响应内容
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = mInputStream.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					String str = new String(out.toByteArray(), "utf-8");
					Log.i("asd", str);
					// Each value is the text between an opening and closing tag, offset by the
					// opening tag's length; for <dateId>42</dateId> at index 0 the start is 0+8=8
					// and the end 10, giving 42. A missing closing tag gives an end of -1,
					// substring throws, the catch logs it and message 2 is never sent.
					mUpgradeModel.setDateId(str
							.substring(str.indexOf("<dateId>") + 8,
									str.indexOf("</dateId>")));
					// The image link arrives as a path under mStrURL, so the base is prefixed;
					// banner.png becomes mStrURL + banner.png.
					mUpgradeModel.setImgLink(mStrURL
							+ str.substring(str.indexOf("<imgLink>") + 9,
									str.indexOf("</imgLink>")));
					mUpgradeModel.setWebUrl(str.substring(
							str.indexOf("<webUrl>") + 8,
							str.indexOf("</webUrl>")));
					mHandler.sendEmptyMessage(2);
					Log.i("asd", "解析成功！");
				} catch (Exception e) {
					Log.i("asd", "解析失败！");
					e.printStackTrace();
				} finally {
					try {
						if (mInputStream != null) {
							mInputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Shows a notification that opens Announce when tapped and clears itself; the fixed id 998
	 * makes a later call replace the earlier notification rather than add a second one.
	 */
	private void setNotification(){
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "缴费易又有新活动啦！";
		long when = System.currentTimeMillis();
		// This Notification only carries icon, ticker, time and defaults into the Builder below,
		// which replaces it; FLAG_AUTO_CANCEL is dropped with it and set again through
		// setAutoCancel(true).
		Notification notification = new Notification(icon, tickerText, when);

		// 下面是设置通知类型
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "缴费易的新消息";
		notification.defaults |= Notification.DEFAULT_SOUND; // 设置了声音
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除

		// 以下是点击通知后启动另一个页面
		CharSequence contentTitle = "缴费易";
		CharSequence contentText = "请查看新活动！";
		Intent notificationIntent = new Intent(this, Announce.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// 以上属性连同标题、内容和点击意图交给Notification.Builder
		notification = new Notification.Builder(this).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setWhen(notification.when)
				.setDefaults(notification.defaults).setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();

		// 通过notify方法将通知加入NotificationManager
		int APP_NO = 998;
		mNotificationManager.notify(APP_NO, notification);
	}
}
