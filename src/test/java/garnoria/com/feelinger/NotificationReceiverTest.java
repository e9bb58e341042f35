package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationReceiverTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void showNotification() {
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_SHOW_NOTIFICATION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartSetsTheDailyAlarm() {
        firstStart();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(86400000, alarm.getIntervalMs());
        assertEquals(NotificationReceiver.ACTION_SHOW_NOTIFICATION, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void theReminderComesOnceADayToAStoredUserAndLeadsToTheStart() {
        firstStart();
        showNotification();
        assertEquals(0, notifications.size());

        storedUser("remind@mail.example", "secret1");
        showNotification();
        Notification reminder = notifications.getNotification(100);
        assertEquals("How are you feeling today?", shadowOf(reminder).getContentText());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        RedirectingActivity redirecting = Robolectric.buildActivity(RedirectingActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(redirecting).getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        showNotification();
        assertEquals(0, notifications.size());
    }
}
