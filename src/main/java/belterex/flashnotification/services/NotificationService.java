/*
 * Notification listener that flashes a light pattern when a notification arrives from the default
 * SMS app or from a package on the user's list. Binding loads the preferences and app list into
 * static fields and registers a screen-off receiver. Each posted notification goes through the
 * screen-on check, then through flashOn's checks on ringer mode, do-not-disturb window and battery
 * level, before a FlashManager runs on its own thread. Turning the screen off stops the current
 * pattern. When the service is destroyed or its task removed, AlarmFun schedules a restart if the
 * settings still allow one.
 */
package belterex.flashnotification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import belterex.flashnotification.listener.FlashManager;
import belterex.flashnotification.model.ApplicationInfo;
import belterex.flashnotification.model.ApplicationInfoToShow;
import belterex.flashnotification.services.serviceLoop.AlarmFun;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class NotificationService extends NotificationListenerService {

    /**
     * Shared with the UI through addAppList and removeAppList; it stays null until onBind loads
     * it, so changes made before then are dropped.
     */
    public static ArrayList<ApplicationInfo> appList;
    /**
     * Set true on bind and rebind and false on unbind and destroy, so other code can poll whether
     * the listener is connected.
     */
    private static boolean isActive;
    /**
     * Assigned only in onBind; flashOn reads it without a null check, so it relies on onBind
     * having run in this process.
     */
    private static SharePreferenceUtils pre;
    /**
     * The pattern now running, if any; it is stopped and cleared on screen off and before a new
     * pattern starts.
     */
    private FlashManager flashManager;

    public static boolean isActive() {
        return isActive;
    }

    public static void addAppList(ApplicationInfoToShow appInfoToShow) {
        if (appList != null) {
            appList.add(appInfoToShow.toApplicationInfo());
        }
    }

    public static void removeAppList(ApplicationInfoToShow appInfoToShow) {
        if (appList != null) {
            appList.remove(appInfoToShow.toApplicationInfo());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // With no default SMS app, as on a tablet, no package matches it. SMS alerts follow only
        // the SMS setting, not the per-app list.
        if (sbn.getPackageName().
                equalsIgnoreCase(getDefaultSmsAppPackageName(NotificationService.this))
                && SharePreferenceUtils.getInstance(NotificationService.this).getSMS()) {
            // With "disable when screen on" set and the screen interactive, nothing flashes.
            if (SharePreferenceUtils.getInstance(NotificationService.this).getDisableScreenOn() && isScreenOn()) {
                System.out.println("ok");
            } else {
                flashOn();
            }
        } else {
            if (SharePreferenceUtils.getInstance(NotificationService.this).getNotification()) {
                if (SharePreferenceUtils.getInstance(NotificationService.this).getDisableScreenOn() && isScreenOn()) {
                    System.out.println("ok");
                } else {
                    if (appList != null && appList.size() != 0) {
                        // The loop does not break, so a package listed twice calls flashOn twice,
                        // and the second call stops the first pattern and starts a new one.
                        for (ApplicationInfo appInfo : appList) {
                            if (sbn.getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                                flashOn();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Interactive means the device is awake for user input, which normally matches the screen
     * being on.
     */
    public final boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    /**
     * Screen off ends a running pattern at once rather than letting it finish its repeats.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
            }

        }
    };

    public void registerScreenOffReceiver() {
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, screenStateFilter);
    }

    /**
     * The current ringer mode must have its own setting enabled; a mode outside these three cases
     * leaves soundMode true.
     */
    public void flashOn() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        boolean soundMode = true;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                if (!pre.isSilentMode()) {
                    soundMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!pre.isVibrateMode()) {
                    soundMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (!pre.isNormalMode()) {
                    soundMode = false;
                }
                break;
        }
        //DND
        SharePreferenceUtils sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        Calendar now = Calendar.getInstance();
        // Time is encoded as HHMM, so 22:30 becomes 2230, the same form as the stored start and
        // stop times.
        int NOW = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int From = sharePreferenceUtils.getDNDStartTime();
        int To = sharePreferenceUtils.getDNDStopTime();

        // These shifts handle a window that crosses midnight: with From 2200 and To 700, To
        // becomes 3100; at 01:30 NOW becomes 2530, inside the window; at 08:00 NOW becomes 3200,
        // outside it.
        if (To < From) To += 2400;
        if (NOW < From) NOW += 2400;

        boolean isInDND = NOW >= From && NOW < To;
        isInDND &= sharePreferenceUtils.isDNDOnOff();
        //----------
        if (isInDND) return;
        // The battery must be strictly above the saved threshold: at a threshold of 20, a level of
        // 20 does not flash.
        if (soundMode && pre.isFlashOnOff() && getBatteryLevel(this) > pre.getBattery()) {
            // The previous pattern is stopped first so two runs never drive the light at once.
            if (flashManager != null) {
                flashManager.stop();
                flashManager = null;
            }
            // Built with the saved on length, off length and repeat count, then run as a Runnable
            // off the callback thread.
            flashManager = FlashManager.getInstance(NotificationService.this, pre.getOnLength(), pre.getOffLength(), pre.getTimes());
            new Thread(flashManager).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Loads the settings and app list here, so any change to the saved list reaches the
        // service only through addAppList or removeAppList, or on the next bind.
        isActive = true;
        registerScreenOffReceiver();
        pre = SharePreferenceUtils.getInstance(this);
        appList = pre.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        // Unlike onBind, this keeps the static pre and appList already loaded in the process
        // instead of reloading them.
        isActive = true;
        registerScreenOffReceiver();
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isActive = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
        // Unregistering throws if the receiver was never registered; catching it lets the restart
        // below still run.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Schedules AlarmRepeatReceiver so the listener can be reconnected after destruction.
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app from recents takes the same restart path as destruction.
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }
        super.onTaskRemoved(rootIntent);
    }


    public String getDefaultSmsAppPackageName(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public int getBatteryLevel(Context context) {
        // A sticky broadcast with a null receiver returns the last battery intent without
        // registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when the level or scale is missing.
        if (level == -1 || scale == -1) {
            return 50;
        }
        // The float division gives a percentage: level 45 of scale 100 gives 45, and level 1 of
        // scale 2 gives 50, where integer division would give 0.
        return (int) (((float) level / (float) scale) * 100.0f);
    }
}
