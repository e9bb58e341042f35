/*
 * Posts a reminder notification each time an intent reaches this service. onHandleIntent shows the
 * notification, then hands the intent to AlarmManager.completeWakefulIntent. Tapping the
 * notification opens RedirectingActivity and dismisses it.
 */
package garnoria.com.feelinger;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotifClass extends IntentService {
    /**
     * Fixed id, so a new reminder replaces any earlier one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public NotifClass() {
        // Names the worker thread that IntentService runs onHandleIntent on.
        super("ShowNotification");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ShowNotification();
        // Runs only after notify returns, so the notification is posted before the intent is
        // handed back.
        AlarmManager.completeWakefulIntent(intent);
    }

    private void ShowNotification() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, RedirectingActivity.class), 0);

        // The vibration pattern waits 300 ms, vibrates 200 ms, pauses 200 ms, then vibrates 200
        // ms.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.btn_sign_in_up_up)
                        .setContentTitle("Feelinger")
                        .setContentText("How are you feeling today?")
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{300, 200, 200, 200});

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
