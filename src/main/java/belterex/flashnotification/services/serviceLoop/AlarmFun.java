/*
 * Keeps the notification listener alive. It checks whether the service is running and whether the
 * user's settings allow it, forces the system to rebind it by toggling the component, and sets an
 * exact alarm that wakes AlarmRepeatReceiver. Receivers and the service call
 * allowStartNotificationService first, then either tryReconnectService or neverEnding.
 */
package belterex.flashnotification.services.serviceLoop;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;

import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import java.util.Set;

public class AlarmFun {
    /**
     * Extra key that marks alarm intents; AlarmRepeatReceiver acts only when it is true.
     */
    static final String REPEATSERVICE = "RepeatService";

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, so only this exact service class counts.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    public static void neverEnding(Context context) {
        context.sendBroadcast(new Intent("haymen.restart.service"));
        Intent alarmIntent = new Intent(context, AlarmRepeatReceiver.class);
        alarmIntent.setAction("com.alarmfun.repeat");
        alarmIntent.putExtra(REPEATSERVICE, Boolean.TRUE);
        // A fixed request code and FLAG_UPDATE_CURRENT yield the same PendingIntent on each call,
        // so the cancel below replaces any pending alarm instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1111, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        // Fires 51 ms from now, exactly, and even while the device is idle.
        AlarmManagerCompat.setExactAndAllowWhileIdle(manager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 51, pendingIntent);
    }

    public static void tryReconnectService(Context context) {
        PackageManager pm = context.getPackageManager();
        // Disabling and then enabling the component makes the system drop the listener and bind it
        // again; DONT_KILL_APP keeps the app process alive.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
        }
    }

    /**
     * True only when this app's package is among the packages granted notification listener
     * access; empty names are skipped.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> allNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        boolean enabled = false;
        for (String name : allNames) {
            if (!TextUtils.isEmpty(name)) {
                if (name.equals(context.getPackageName())) {
                    enabled = true;
                    break;
                }
            }
        }
        return enabled;
    }

    public static boolean allowStartNotificationService(Context context) {
        // Needs all three: listener access granted, the master enable on, and at least one of SMS
        // or notification flashing on.
        return isNotificationListenerServiceEnabled(context) && SharePreferenceUtils.getInstance(context).getEnable() &&
                (SharePreferenceUtils.getInstance(context).getSMS() || SharePreferenceUtils.getInstance(context).getNotification());
    }
}
