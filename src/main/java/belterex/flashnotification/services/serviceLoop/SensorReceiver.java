/*
 * Reconnects the notification listener when this broadcast arrives, but only if it is not running
 * and AlarmFun says the settings allow it.
 */
package belterex.flashnotification.services.serviceLoop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import belterex.flashnotification.services.NotificationService;

public class SensorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
            AlarmFun.tryReconnectService(context);
        }
    }

}
