/*
 * Robolectric tests of the app's launch, its reminder service and a billing exception. Launching
 * HomeActivity stores the current time under "m2" and starts CheckRecentRun. runCheck seeds that
 * key, creates the service, and checks that it rescheduled itself three days out and stopped
 * itself. A last run older than three days must leave a notification, and a recent one none.
 */
package co.garrovik.adabazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import co.garrovik.adabazi.UIinit.Shared;
import co.garrovik.adabazi.util.IabException;
import co.garrovik.adabazi.util.IabResult;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, both the service's reschedule delay and the age
     * that triggers the reminder.
     */
    private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

    @Test
    public void launchRecordsTheRunAndStartsTheCheck() {
        // Reading the clock before and after the launch bounds the stored timestamp, since the
        // exact millisecond of the write is not known.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        long stored = Long.parseLong(Shared.read("m2", "0"));
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckRecentRun.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recentRunGetsNoNotification() {
        Notification n = runCheck(System.currentTimeMillis() - 60 * 1000);
        assertNull(n);
    }

    @Test
    public void oldRunGetsTheReminder() {
        // One minute past the three-day window, so this run counts as old.
        Notification n = runCheck(System.currentTimeMillis() - THREE_DAYS - 60 * 1000);
        assertNotNull(n);
        assertEquals("دلتنگتیم", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Runs the check with the given last run; asserts the alarm and the stop, returns the notification. */
    private Notification runCheck(long lastRun) {
        Context app = RuntimeEnvironment.getApplication();
        Shared.init(app);
        Shared.write("m2", String.valueOf(lastRun));
        // The alarm's trigger must fall between before + THREE_DAYS and now + THREE_DAYS, the only
        // range the service's own clock read can land in.
        long before = System.currentTimeMillis();
        ServiceController<CheckRecentRun> controller = Robolectric.buildService(CheckRecentRun.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + THREE_DAYS);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + THREE_DAYS);
        Intent again = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CheckRecentRun.class.getName(), again.getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 131315; null here means it posted none.
        return shadowOf(nm).getNotification(131315);
    }

    @Test
    public void billingErrorCarriesItsResult() {
        IabException e = new IabException(6, "Purchase failed");
        assertEquals("Purchase failed", e.getMessage());
        // getResult must hand back a result whose message matches the one passed to the
        // constructor.
        IabResult result = e.getResult();
        assertEquals("Purchase failed", result.getMessage());
    }
}
