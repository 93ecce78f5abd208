/*
 * Broadcast receiver that, on each intent it gets, refreshes a status notification, makes sure the
 * phone-state receiver is registered and restarts NotificationService if needed. The notification
 * title reads enabled or disabled from the "flash_alert" flag in the "data_app" preferences,
 * defaulting to enabled, and tapping it opens MainActivity with its parent stack. The service
 * restart goes through AlarmFun, and only when the service is not running and AlarmFun allows it.
 */
package belterex.flashnotification.listener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import belterex.flashnotification.R;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.services.serviceLoop.AlarmFun;
import belterex.flashnotification.ui.activities.MainActivity;

import java.util.Objects;

public class AutoStart extends BroadcastReceiver {

    /**
     * Channel id shared by the builder and by the channel created on API 26+. On those versions
     * the system will not post a notification whose channel does not exist, so both must match.
     */
    private String chanelID = "fa_ch_1";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("data_app", Context.MODE_MULTI_PROCESS);
        Intent intentMainactivity;
        TaskStackBuilder stackBuilder;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chanelID)
                .setSmallIcon(R.drawable.ic_thunder)
                .setContentText("Touch for other options.");

        intentMainactivity = new Intent(context, MainActivity.class);

        stackBuilder = TaskStackBuilder.create(context);
        // Puts MainActivity's declared parent activities under it, so Back from the opened screen
        // follows that hierarchy. FLAG_UPDATE_CURRENT reuses any existing PendingIntent with
        // request code 0 instead of creating another.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intentMainactivity);
        PendingIntent pending = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);


        // Not ongoing and auto-cancelled, so the user can swipe it away and a tap removes it.
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        if (prefs.getBoolean("flash_alert", true)) {
            builder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Enabled");
        } else {
            builder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Disabled");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every broadcast.
            createNotificationChannel(context);
            builder.setChannelId(chanelID);
        }
        NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Fixed id 100 means each broadcast replaces the previous status notification instead of
        // adding another.
        notificationManager.notify(100, builder.build());

        // Uses the application context because a receiver's own context throws on
        // registerReceiver. Only the first call registers a CallEvent.
        CallEvent.register(context);

        // A running service is left alone, and a stopped one is reconnected only when
        // AlarmFun.allowStartNotificationService permits.
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)) {
            if (AlarmFun.allowStartNotificationService(context)) {
                AlarmFun.tryReconnectService(context);
            }
        }

    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(chanelID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = Objects.requireNonNull(context.getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(channel);
        }
    }
}
