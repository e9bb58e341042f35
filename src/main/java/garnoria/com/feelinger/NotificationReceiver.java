/*
 * Schedules and shows a daily reminder notification from broadcasts. Every broadcast received
 * re-arms a repeating alarm for the next 21:00. The notification is posted only for the show
 * action, and only when DatabaseManagement.GetNotification says a reminder is due;
 * ShowNotification first records the reminder through SetNotification. The alarm targets this same
 * receiver with the show action, so each firing can show the reminder and then schedules the next
 * one.
 */
package garnoria.com.feelinger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Broadcasts with this action, or any action other than ACTION_SHOW_NOTIFICATION, only re-arm
     * the alarm.
     */
    public static final String ACTION_SET_ALARM = "garnoria.com.feelinger.SET_ALARM";
    public static final String ACTION_SHOW_NOTIFICATION = "garnoria.com.feelinger.SHOW_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        //Get Notification Status
        DatabaseManagement dbManagement = new DatabaseManagement(context);
        //--
        if (intent.getAction().equalsIgnoreCase(ACTION_SHOW_NOTIFICATION) && dbManagement.GetNotification(context))
            ShowNotification(context);
        //
        SetAlarm(context);
    }

    /**
     * Reads the Notif column of the User table, whose value is "date,state" with the date as
     * dd/MM/yyyy. A reminder is due when the stored date is not today, or when it is today and the
     * state is "0". For example, today's date with state "1" gives false, while an earlier date
     * with any state gives true. An empty table gives false.
     */
    private boolean GetNotification(Context context) {
        boolean notifStatus = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName() + "/databases/" + "feelinger", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.query("User", new String[]{"Notif"}, "", null, null, null, null);
        if (cursor.getCount() > 0) {
            // With several rows, the last row decides the result.
            while (cursor.moveToNext()) {
                //Gets notification state and date registered
                String notifState = cursor.getString(0).split(",")[1];
                String notifDate = cursor.getString(0).split(",")[0];
                //Gets Today Date
                long todayDate = System.currentTimeMillis();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String today = dateFormat.format(todayDate);
                if (notifDate.equals(today)) {
                    if (notifState.equals("0"))
                        notifStatus = true;
                    else notifStatus = false;
                } else notifStatus = true;
            }
        } else notifStatus = false;

        return notifStatus;
    }

    private void SetAlarm(Context context) {
        // The same component, action, request code 0 and flags produce a matching PendingIntent on
        // each call, so cancel removes the earlier alarm before the new one is set.
        Intent alarmIntent = new Intent(context, getClass());
        alarmIntent.setAction(ACTION_SHOW_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Seconds and milliseconds are kept from the current time, so the trigger falls somewhere
        // in the 21:00 minute rather than exactly on it.
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 00);
        //Once today's 21:00 has come, the next reminder is tomorrow's
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);

        // RTC_WAKEUP fires at wall-clock time even if the device is asleep, and INTERVAL_DAY
        // repeats the alarm daily. Example: armed at 20:00, the first trigger is 21:00 today;
        // armed at 21:30, it is 21:00 tomorrow.
        alarmManager.setRepeating(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), android.app.AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void ShowNotification(Context context) {

        DatabaseManagement dbManagement = new DatabaseManagement(context);
        //update Notification
        dbManagement.SetNotification(context);
        //--

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tapping the notification opens RedirectingActivity, and setAutoCancel removes the
        // notification on that tap.
        Intent notificationIntent = new Intent(context, RedirectingActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // In the vibrate pattern the values alternate between wait and buzz durations in
        // milliseconds, starting with a 300 ms wait.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Feelinger")
                .setContentText("How are you feeling today?")
                .setSound(soundUri)
                .setContentIntent(contentIntent)
                .setLights(342624, 300, 1000)
                .setAutoCancel(true)
                .setVibrate(new long[]{300, 200, 200, 200});

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is always 100, a new reminder replaces one still showing instead of
        // adding a second.
        mNotificationManager.notify(100, mBuilder.build());
    }
}
