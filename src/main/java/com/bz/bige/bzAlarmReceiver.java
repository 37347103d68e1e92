/*
 * Broadcast receiver that turns alarm intent extras into a status bar notification opening the
 * named activity class, posted only while the game is not in the foreground.
 */
package com.bz.bige;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bzAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Used as the notification id, so a new alarm with the same push_id replaces the earlier
		// notification.
		int     push_id     = intent.getIntExtra("push_id", -1);
		String  title       = intent.getStringExtra("title");
		String  msg         = intent.getStringExtra("msg");
		String  actionMsg  = intent.getStringExtra("actionMsg");
		int     app_icon_id = intent.getIntExtra("icon", -1);
		String  class_name  = intent.getStringExtra("class_name");

		Class<?> cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// only notify while the game is not in the foreground
		if ( cls!=null && (BigeMain.bigeMain==null || BigeMain.bigeMain.isRunning==false )) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent activityIntent = new Intent(context, cls);
			Notification notification = new Notification(app_icon_id, msg, System.currentTimeMillis());
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping the notification removes it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notification.setLatestEventInfo(context, title, msg, pendingNotificationIntent);
			notificationManager.notify(push_id, notification);
		}

	}

}
