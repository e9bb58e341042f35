/*
 * Follows the daily reminder from end to end. A broadcast to AlarmManager starts NotifClass under
 * a wake lock, and NotifClass posts the question notification and releases the lock. Tapping the
 * notification opens RedirectingActivity, which starts MainActivity, and MainActivity's sign-in
 * task leads to the question for today.
 */
package garnoria.com.feelinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class AlarmManagerTest extends AppTestCase {

    @Test
    public void theAlarmWakesNotifClassWhichAsksTheQuestion() {
        storedUser("wakeful@mail.example", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmManager.class));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(NotifClass.class.getName(), wakeful.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock taken by startWakefulService must stay held until NotifClass has finished.
        assertTrue(wakeLock.isHeld());

        // onHandleIntent is called directly with the same intent, so the notification is posted
        // and the lock is released within this call.
        Robolectric.buildService(NotifClass.class, wakeful).create().get().onHandleIntent(wakeful);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotifClass.NOTIFICATION_ID);
        assertEquals("How are you feeling today?", shadowOf(notification).getContentText());
        assertFalse(wakeLock.isHeld());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RedirectingActivity.class.getName(), tap.getComponent().getClassName());
        RedirectingActivity redirecting = Robolectric.buildActivity(RedirectingActivity.class, tap).setup().get();
        // MainActivity is built from the intent that RedirectingActivity started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(redirecting)).setup().get();
        // This runs MainActivity's background sign-in and its result on the main thread.
        runTasks();
        Intent question = nextStarted(main);
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // The question carries today's day of the year and the year, both as strings.
        assertEquals(String.valueOf(LocalDate.now().getDayOfYear()), question.getStringExtra("day"));
        assertEquals(String.valueOf(LocalDate.now().getYear()), question.getStringExtra("year"));
    }
}
