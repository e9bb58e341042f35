/*
 * Checks the daily reminder in two parts. The first start must schedule a repeating alarm for
 * 21:00 local time that fires the show-notification action. That action must post a reminder only
 * for a stored user, and only once: a second broadcast after the first reminder is dismissed posts
 * nothing. Tapping the reminder leads through RedirectingActivity to MainActivity.
 */
package garnoria.com.feelinger;

import static android.app.AlarmManager.INTERVAL_DAY;
import static android.app.AlarmManager.INTERVAL_HOUR;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationReceiverTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadow of the system notification manager; its size() counts the notifications
     * currently posted.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void showNotification() {
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_SHOW_NOTIFICATION));
        // Idling the main looper delivers the broadcast, so its effects can be checked as soon as
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm the start sets where the local time is now the given hour; the hours until it rings. */
    private long hoursToTheAlarmAt(int hour) {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis(), day = INTERVAL_DAY;
        // the offset from UTC, within half a day, at which the local time is now hour:00
        long offset = ((hour * INTERVAL_HOUR - now % day) % day + day + day / 2) % day - day / 2;
        // The fake zone is set before firstStart so the app works out 21:00 in it; the finally
        // restores the real zone for the other tests.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
        try {
            firstStart();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Calendar.getInstance uses the altered default zone, so the trigger time is read as
            // the same local clock time.
            assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(NotificationReceiver.ACTION_SHOW_NOTIFICATION, shadowOf(alarm.operation).getSavedIntent().getAction());
            // Local time was set to exactly hour:00, so the difference is a whole number of hours
            // and the division loses nothing.
            return (alarm.getTriggerAtMs() - now) / INTERVAL_HOUR;
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theStartSetsTheDailyAlarmForTheNextNineInTheEvening() {
        // From 10:00 the next 21:00 falls on the same day, 11 hours on. From 22:00 it falls on the
        // next day, 23 hours on, so the alarm is never set in the past.
        assertEquals(11, hoursToTheAlarmAt(10));
        assertEquals(23, hoursToTheAlarmAt(22));
    }

    @Test
    public void theReminderComesOnceADayToAStoredUserAndLeadsToTheStart() {
        firstStart();
        showNotification();
        // No user is stored yet, so the broadcast posts nothing.
        assertEquals(0, notifications.size());

        storedUser("remind@mail.example", "secret1");
        showNotification();
        // 100 is the id the reminder is expected to be posted under.
        Notification reminder = notifications.getNotification(100);
        assertEquals("How are you feeling today?", shadowOf(reminder).getContentText());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // Building RedirectingActivity with the tapped intent shows where the reminder leads.
        RedirectingActivity redirecting = Robolectric.buildActivity(RedirectingActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(redirecting).getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll has removed the shown reminder, so a count of zero here means the receiver
        // itself declined a second reminder.
        showNotification();
        assertEquals(0, notifications.size());
    }
}
