/*
 * Turns phone-state broadcasts into starting and stopping CallService. Ringing starts the service,
 * as a foreground service on API 26+. Any other state stops the flash, and also stops the service
 * if it is running.
 */
package belterex.flashnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import belterex.flashnotification.services.serviceLoop.AlarmFun;

import java.util.Objects;

public class CallEvent extends BroadcastReceiver {

    /**
     * Held statically so the registered instance stays reachable and later register calls see it.
     * Nothing in this class clears it.
     */
    private static CallEvent registered;

    /**
     * Registers one CallEvent on the application context for the life of the process, so each
     * phone state change is handled once however often this is called.
     */
    public static void register(Context context) {
        if (registered == null) {
            registered = new CallEvent();
            context.getApplicationContext().registerReceiver(registered,
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.requireNonNull(intent.getAction()).equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String mstate = Objects.requireNonNull(intent.getExtras()).getString(TelephonyManager.EXTRA_STATE);
            // Any state other than ringing, such as idle or off-hook, takes the else branch.
            if (mstate.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Start call service
                    Intent pushIntent = new Intent(context, CallService.class);
                    // startForegroundService requires the service to call startForeground soon
                    // after it starts. CallService does this in onStartCommand on the same API
                    // levels.
                    ContextCompat.startForegroundService(context, pushIntent);
                } else {
                    Intent pushIntent = new Intent(context, CallService.class);
                    context.startService(pushIntent);
                }
            } else {
                // Stops the flash before stopping the service, so blinking does not outlive the
                // call.
                FlashManager.getInstance(context).stop();
                if (AlarmFun.isMyServiceRunning(CallService.class, context)) {
                    context.stopService(new Intent(context, CallService.class));
                }
            }

        }
    }


}
