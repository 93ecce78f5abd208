/*
 * Alarm target scheduled by AlarmFun.neverEnding: when the app is enabled, it holds a partial wake
 * lock while it checks the service and reconnects it if it is stopped and allowed.
 */
package belterex.flashnotification.services.serviceLoop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ultis.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    String TAG = "Flash Light";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharePreferenceUtils.getInstance(context).getEnable()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

            // The 10-minute timeout caps how long the lock is held if release is never reached.
            wl.acquire(10 * 60 * 1000L /*10 minutes*/);

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Broadcasts without the repeat extra set to true acquire and release the lock but
                // do nothing else.
                boolean doservice = bundle.getBoolean(AlarmFun.REPEATSERVICE, Boolean.FALSE);
                if (doservice) {
                    if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
                        AlarmFun.tryReconnectService(context);
                    }
                }
            }
            wl.release();
        }
    }
}
