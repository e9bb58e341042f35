package garnoria.com.feelinger;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmManager extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //Keeps the device awake until NotifClass has shown its notification
        startWakefulService(context, new Intent(context, NotifClass.class));
    }
}
