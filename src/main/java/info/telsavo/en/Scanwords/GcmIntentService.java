/*
 * Receives Google Cloud Messaging pushes on the IntentService worker thread and turns regular
 * messages into a status-bar notification. The "message" extra is split on underscores into a
 * header, a body text and an optional link. Tapping the notification opens GcmNotification with
 * those parts as extras. Payloads with fewer than two parts are dropped silently.
 */
package info.telsavo.en.Scanwords;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Intents with no extras skip all parsing but still reach the wake-lock release below.
		if (!extras.isEmpty()) {
			// send errors and deleted-message notices are ignored
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras.getString("message"));
			}
		}

		// Reached on every path, ignored message types included, so the wake lock paired with this
		// intent is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// message format: header_text[_link]
	private void sendNotification(String msg) {
		String[] data = msg.split("_");
		if (data.length >= 2) {
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notifyIntent = new Intent(this, GcmNotification.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notifyIntent.putExtra("header", data[0]);
			notifyIntent.putExtra("text", data[1]);
			if (data.length == 3) notifyIntent.putExtra("link", data[2].trim());
			// Request code 0 with FLAG_UPDATE_CURRENT means a newer message overwrites the extras
			// of the pending intent already handed out, so an older notification opens with the
			// latest text.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_stat_gcm)
					.setContentTitle(data[0])
					.setStyle(new NotificationCompat.BigTextStyle().bigText(data[1]))
					.setAutoCancel(true)
					.setSound(soundUri)
					.setContentText(data[1]);
			mBuilder.setContentIntent(contentIntent);
			// The fixed id makes each new message replace the previous notification instead of
			// stacking a second one.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
}
