/*
 * A service started by its own alarm that checks the stored time of the last run, posts a reminder
 * notification when that time is more than three days old, schedules itself to start again three
 * days later and then stops. All of this work happens in onCreate, so every start is one
 * check-and-reschedule cycle.
 */
package co.garrovik.adabazi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import co.garrovik.adabazi.UIinit.Shared;

public class CheckRecentRun extends Service {
    private static final String TAG = "CheckRecentPlay";
    /**
     * The arithmetic gives 86,400,000 ms.
     */
    private static Long MILLISECS_PER_DAY = (long) 24*60*60*1000;
    private static Long MILLISECS_PER_MIN = (long) 60*1000;
    /**
     * Three days, 259,200,000 ms, is both the inactivity threshold and the interval between
     * checks.
     */
    private static long delay = MILLISECS_PER_DAY * 3;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "Service started");
        Shared.init(getBaseContext());

        // The stored value is read as epoch milliseconds, and a notification is sent only if it is
        // older than now minus delay.
        if(Long.valueOf(Shared.read("m2", "null")) < System.currentTimeMillis() - delay) {    // if last run was before 3 days ago, send notification
            sendNotification();
        }

        setAlarm();
        Log.v(TAG, "Service stopped");
        stopSelf();
    }

    public void setAlarm() {
        Intent intent = new Intent(this, CheckRecentRun.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // rescheduling keeps a single pending alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 131313, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time even when the device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        Log.v(TAG, "Alarm set");
    }

    public void sendNotification() {
        Intent intent      = new Intent(this, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 131314, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setContentTitle("دلتنگتیم")
                .setContentText("خیلی وقته بهمون سر نزدیا!")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.applogo)
                .setTicker("دلتنگتیم ، خیلی وقته بهمون سر نزدیا!")
                .setWhen(System.currentTimeMillis())
                .getNotification();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed ID means a repeated reminder replaces the previous one instead of stacking.
        notificationManager.notify(131315, n);
        Log.v(TAG, "Notification sent");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}
