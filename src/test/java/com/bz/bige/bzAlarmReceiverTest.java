/*
 * Sends an alarm broadcast to bzAlarmReceiver and checks the notification posted under its
 * push_id. A notification with the given title, text and launch class must appear only while no
 * game activity is running and the named class exists.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bzAlarmReceiverTest {

	private static Notification alarm(int pushId, String className) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(context, bzAlarmReceiver.class).putExtra("push_id", pushId)
				.putExtra("title", "Energy").putExtra("msg", "Your energy is full")
				.putExtra("icon", android.R.drawable.ic_dialog_info).putExtra("class_name", className));
		// The broadcast is delivered through the main looper, so the looper is idled before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(pushId);
	}

	@Test
	public void alarmNotifiesOnlyWhileTheGameIsNotInTheForeground() throws Exception {
		// Clearing the static activity reference makes the game look not running, whatever an
		// earlier test left behind.
		BigeMain.bigeMain = null;
		Notification notification = alarm(1, BigeGameActivity.class.getName());
		assertEquals("Energy", shadowOf(notification).getContentTitle());
		assertEquals("Your energy is full", shadowOf(notification).getContentText());
		assertEquals(BigeGameActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// An unknown class name must produce no notification.
		assertNull(alarm(2, "com.bz.bige.NoSuchActivity"));

		// Once the game is launched and running, the alarm must post nothing.
		Engine.launch();
		assertNull(alarm(3, BigeGameActivity.class.getName()));
	}
}
