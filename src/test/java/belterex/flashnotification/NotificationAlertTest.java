/*
 * Robolectric tests for when a posted notification makes the flash blink and for the paths that
 * bring the notification listener back. A blink is read through the service's private flashManager
 * field: blinksFor clears it, posts one notification and reports whether a new one was made.
 * Settings live in the shared data preferences, which tests edit between posts. Reconnection is
 * read as the enabled state of the listener's component, which starts at default and becomes
 * enabled when a receiver restores it.
 */
package belterex.flashnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.services.serviceLoop.AlarmRepeatReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationAlertTest extends AppTestBase {
    private ComponentName listener;

    /**
     * Runs before each test: every test treats org.sms as the default SMS app and the battery
     * level as 80.
     */
    @Before
    public void smsAppAndBattery() {
        listener = new ComponentName(app, NotificationService.class);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.sms");
        battery(80);
    }

    /**
     * Creates and binds the service, so tests post straight to it through onNotificationPosted.
     */
    private NotificationService bound() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());
        return service;
    }

    /**
     * Clearing flashManager first makes the result depend on this one notification alone, not on
     * one an earlier call left behind.
     */
    private static boolean blinksFor(NotificationService service, String packageName) {
        ReflectionHelpers.setField(service, "flashManager", null);
        service.onNotificationPosted(posted(packageName));
        return ReflectionHelpers.getField(service, "flashManager") != null;
    }

    @Test
    public void smsAppAndSelectedAppsBlinkTheSavedCount() throws Exception {
        data.edit().putBoolean("sms", true).putBoolean("notification", true).putInt("times", 2)
                .putString("apps_list2", "[{\"name\":\"Chat\",\"packageName\":\"org.chat\"}]").commit();
        NotificationService service = bound();

        // count("0 on") rises by the saved times of 2 for each alert: 2 after the SMS, 4 after the
        // chat app, and still 4 after an app that is neither.
        service.onNotificationPosted(posted("org.sms"));
        awaitSettledOff("0");
        assertEquals(2, count("0 on"));
        service.onNotificationPosted(posted("org.chat"));
        await(() -> count("0 off") == 4);
        awaitSettledOff("0");
        assertFalse(blinksFor(service, "org.other"));
        assertEquals(4, count("0 on"));
    }

    @Test
    public void notificationBlinkFollowsItsSettings() {
        data.edit().putBoolean("notification", true)
                .putString("apps_list2", "[{\"name\":\"Chat\",\"packageName\":\"org.chat\"}]").commit();
        NotificationService service = bound();
        // With notification on and sms off, only the selected org.chat blinks, even when no
        // default SMS app is set.
        assertFalse(blinksFor(service, "org.sms"));
        assertTrue(blinksFor(service, "org.chat"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        assertTrue(blinksFor(service, "org.chat"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.sms");
        // Swapping the two switches swaps the outcome: org.chat stops and org.sms starts.
        data.edit().putBoolean("notification", false).putBoolean("sms", true).commit();
        assertFalse(blinksFor(service, "org.chat"));
        assertTrue(blinksFor(service, "org.sms"));

        // DisableScreenOn stops the blink while the PowerManager reports the screen interactive,
        // and not once it is set otherwise.
        data.edit().putBoolean("DisableScreenOn", true).commit();
        assertFalse(blinksFor(service, "org.sms"));
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertTrue(blinksFor(service, "org.sms"));

        quietHours(true);
        assertFalse(blinksFor(service, "org.sms"));
        quietHours(false);
        assertTrue(blinksFor(service, "org.sms"));
        // A saved battery of 80 with the level at 80 stops the blink; 75 lets it through, as the
        // later silent-mode blink shows once flash_alert is back on.
        data.edit().putInt("battery", 80).commit();
        assertFalse(blinksFor(service, "org.sms"));
        // flash_alert off stops the blink even when every other check passes.
        data.edit().putInt("battery", 75).putBoolean("flash_alert", false).commit();
        assertFalse(blinksFor(service, "org.sms"));
        data.edit().putBoolean("flash_alert", true).commit();

        AudioManager audio = app.getSystemService(AudioManager.class);
        // In silent ringer mode the silent key decides; vibrate and normal ringer modes are then
        // blocked by their own keys, vibrate and nomal, both saved false.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        data.edit().putBoolean("silent", false).commit();
        assertFalse(blinksFor(service, "org.sms"));
        data.edit().putBoolean("silent", true).putBoolean("vibrate", false).putBoolean("nomal", false).commit();
        assertTrue(blinksFor(service, "org.sms"));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(blinksFor(service, "org.sms"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(blinksFor(service, "org.sms"));
    }

    private int listenerState() {
        return app.getPackageManager().getComponentEnabledSetting(listener);
    }

    @Test
    public void destroyedListenerComesBackThroughBroadcastAndAlarm() {
        // Destroying the created service sends the haymen.restart.service broadcast, and once the
        // main looper idles its receiver has enabled the listener component.
        listenerAllowed();
        data.edit().putBoolean("flash_alert", true).putBoolean("sms", true).commit();
        Robolectric.buildService(NotificationService.class).create().destroy();

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "haymen.restart.service".equals(i.getAction())));
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());

        // Resetting to default shows the alarm path works on its own: the scheduled RTC_WAKEUP
        // alarm, when fired, enables the component again.
        app.getPackageManager().setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());
    }

    @Test
    public void keepAliveReceiversReconnectOnlyWhenAllowedAndNotRunning() {
        // Without listenerAllowed, this repeat intent to AlarmRepeatReceiver leaves the component
        // at default.
        Intent repeat = new Intent(app, AlarmRepeatReceiver.class).setAction("com.alarmfun.repeat").putExtra("RepeatService", true);
        data.edit().putBoolean("flash_alert", true).putBoolean("notification", true).commit();
        app.sendBroadcast(repeat);
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, listenerState());

        // Allowed but marked running: the restart broadcast still leaves the component alone.
        listenerAllowed();
        running(NotificationService.class);
        app.sendBroadcast(new Intent("haymen.restart.service"));
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, listenerState());

        // running with no classes marks nothing as running, so the package-replaced broadcast
        // enables the component.
        running();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());
    }

    @Test
    public void bootPostsTheStatusListensForCallsAndReconnects() {
        listenerAllowed();
        // With flash_alert off, boot posts status notification 100 as Disabled, registers a
        // phone-state receiver and leaves the listener at default.
        data.edit().putBoolean("flash_alert", false).putBoolean("sms", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Notification status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        assertEquals("Flash Notification is Disabled", status.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, listenerState());

        // A second boot with flash_alert on retitles the status Enabled and enables the listener,
        // while the phone-state receivers still number one, not two.
        data.edit().putBoolean("flash_alert", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        assertEquals("Flash Notification is Enabled", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());
    }
}
