/*
 * Starts MessageService on every broadcast it receives, without checking the intent's action.
 */
package linku.jfyjustmap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开启消息提醒服务
 *
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, MessageService.class);
		context.startService(service);
	}
}
