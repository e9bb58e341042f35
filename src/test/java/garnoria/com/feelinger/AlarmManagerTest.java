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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class AlarmManagerTest extends AppTestCase {

    @Test
    public void theAlarmWakesNotifClassWhichAsksTheQuestion() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmManager.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(NotifClass.class.getName(), wakeful.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        Robolectric.buildService(NotifClass.class, wakeful).create().get().onHandleIntent(wakeful);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotifClass.NOTIFICATION_ID);
        assertEquals("How are you feeling today?", shadowOf(notification).getContentText());
        assertEquals(QuestionActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(wakeLock.isHeld());
    }
}
