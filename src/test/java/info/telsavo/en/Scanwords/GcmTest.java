/*
 * Drives a pushed message from broadcast to screen with Robolectric. A RECEIVE broadcast reaches
 * the receiver, which starts GcmIntentService under a wake lock. The test runs that service by
 * hand and reads back the notification it posted under NOTIFICATION_ID. The notification's saved
 * intent then opens GcmNotification, whose dialog either opens the link or only finishes the
 * screen. As the assertions show, a message splits on underscores into title, text and an optional
 * link. GCM notice types and a message without a text part post nothing.
 */
package info.telsavo.en.Scanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** A pushed message becomes a notification, which opens GcmNotification. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sends the broadcast as GCM does and runs the service that the receiver starts. */
	private Notification push(String message, String type) {
		// The action GCM delivers with; the extra "message" carries the whole underscore-joined
		// payload.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		// A null type sends no "message_type" extra at all, as a plain data message arrives.
		if (type != null) {
			intent.putExtra("message_type", type);
		}
		app.sendBroadcast(intent);
		// Idling the main looper lets the broadcast reach the receiver before the started service
		// is read.
		App.idle(0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The lock must be held before the service runs and released by it afterwards, which the
		// check after handleIntent confirms.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Null when the service posted nothing under NOTIFICATION_ID, which the last test relies
		// on.
		return shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void messageWithLinkOpensGcmNotification() {
		Notification notification = push("Sale_Two packs_http://localhost/packs", null);
		assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
		assertEquals("Two packs", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GcmNotification.class.getName(), open.getComponent().getClassName());
		assertEquals("http://localhost/packs", open.getStringExtra("link"));

		GcmNotification screen = Robolectric.buildActivity(GcmNotification.class, open).setup().get();
		App.idle(0);
		// The idle above gives the screen time to set its bitmap background before it is read.
		assertNotNull(((BitmapDrawable) screen.findViewById(R.id.layoutSplash).getBackground()).getBitmap());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale", shadowOf(dialog).getTitle().toString());
		assertEquals("Two packs", shadowOf(dialog).getMessage().toString());
		// The positive button opens the link with ACTION_VIEW and finishes the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/packs"), view.getData());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void messageWithoutLinkOnlyCloses() {
		Notification notification = push("News_New puzzles", null);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertNull(open.getStringExtra("link"));
		GcmNotification screen = Robolectric.buildActivity(GcmNotification.class, open).setup().get();
		App.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no link the positive button is hidden, so the neutral button is the only way out.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle(0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void errorsNoticesAndShortMessagesShowNothing() {
		// "send_error" and "deleted_messages" are GCM notice types, not messages. "Sale" has no
		// underscore and so no text part; each case gives null.
		assertNull(push("Sale_Two packs", "send_error"));
		assertNull(push("Sale_Two packs", "deleted_messages"));
		assertNull(push("Sale", null));
	}
}
