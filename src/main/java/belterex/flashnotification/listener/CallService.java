/*
 * Flashes the camera light for incoming calls while the service runs. onCreate samples the battery
 * level once and attaches a call-state listener. On ringing, the listener checks the ringer-mode
 * setting, quiet hours, the flash and call switches and the battery threshold from
 * SharePreferenceUtils, then runs a FlashManager on a new thread. Off-hook, screen-off and
 * CallEvent's non-ringing states each stop the flash, and onDestroy detaches both the screen-off
 * receiver and the listener.
 */
package belterex.flashnotification.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import belterex.flashnotification.R;
import belterex.flashnotification.ui.activities.MainActivity;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import java.util.Calendar;
import java.util.Objects;

public class CallService extends Service {
    /**
     * Battery percentage read once in onCreate; each ring compares the threshold against this
     * value, not a fresh reading.
     */
    private int mBattery;
    private SharePreferenceUtils sharePreferenceUtils;
    private Context mContext;
    /**
     * The flash started by this service's listener. It is stopped and cleared on screen-off and
     * before a new flash starts.
     */
    private FlashManager flashManager;
    private AudioManager am;
    MyPhoneStateListener myPhoneStateListener;
    /**
     *
     * Broadcast receiver to receive the screen off events
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                if (flashManager != null) {
                    flashManager.stop();
                    // Clearing the field after stop means the next ring builds a fresh
                    // FlashManager and a second screen-off event does nothing.
                    flashManager = null;
                }
            }
        }
    };

    public void registerScreenOffReceiver(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenOffReceiver();
        myPhoneStateListener = new MyPhoneStateListener();
        try {
            sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
            mContext = this;
            am =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mBattery = getBatteryLevel(mContext);
            TelephonyManager telephonyManager =
                    ((TelephonyManager) Objects.requireNonNull(getSystemService(Context.TELEPHONY_SERVICE)));
            // From here, call-state changes reach MyPhoneStateListener until onDestroy passes
            // LISTEN_NONE.
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForeground();
        }
        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
            // A listener left registered would go on flashing for a destroyed service.
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getBatteryLevel(Context context) {
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without keeping
        // a live registration. For example, level 45 of scale 100 gives 45, and a missing level or
        // scale gives 50.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        return (int) (((float) level / (float) scale) * 100.0f);
    }


    // Runs the service in the foreground with an ongoing notification
    private void startInForeground() {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // The channel id is the app_name string, and the same string names the channel created
        // below, so they match.
        Notification notification =
                new NotificationCompat.Builder(this, getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_thunder)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("is Enabled")
                        .setTicker("TICKER")
                        .setContentIntent(pendingIntent)
                        .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("is Enabled");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Id 1 is the foreground notification id, which startForeground requires to be non-zero.
        startForeground(1, notification);
    }


    private class MyPhoneStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // phone ringing
                    int ringerMode = am.getRingerMode();
                    boolean isTurnFlashlight = false;
                    // Ringer modes other than the three listed leave isTurnFlashlight false, so no
                    // flash.
                    switch (ringerMode) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            isTurnFlashlight = sharePreferenceUtils.isNormalMode();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            isTurnFlashlight = sharePreferenceUtils.isSilentMode();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            isTurnFlashlight = sharePreferenceUtils.isVibrateMode();
                            break;
                    }

                    Calendar now = Calendar.getInstance();
                    // Time as HHMM; for example, 23:30 gives 2330.
                    int currentTime = 100 * now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE);
                    int quietStartSetting = sharePreferenceUtils.getDNDStartTime();
                    int quietEnd = sharePreferenceUtils.getDNDStopTime();

                    // Unwraps quiet hours that cross midnight. With start 2200 and end 0700, end
                    // becomes 3100. A time before the start moves up a day: 01:15 becomes 2515,
                    // inside [2200, 3100), while 12:00 becomes 3600, outside. For a same-day
                    // window of 0900 to 1700, 0800 becomes 3200 and stays outside.
                    if (quietEnd < quietStartSetting) quietEnd += 2400;
                    if (currentTime < quietStartSetting) currentTime += 2400;

                    if (currentTime >= quietStartSetting && currentTime < quietEnd) {
                        // This break leaves the state switch, skipping the flash inside quiet
                        // hours when do-not-disturb is on.
                        if (sharePreferenceUtils.isDNDOnOff() )
                            break;
                    }


                    // The battery must be strictly above the setting; a level of 20 with a
                    // threshold of 20 does not flash.
                    boolean isTurnFlash = sharePreferenceUtils.isFlashOnOff()
                            && sharePreferenceUtils.isCall()
                            && isTurnFlashlight
                            && mBattery > sharePreferenceUtils.getBattery();
                    if (isTurnFlash) {
                        // A flash still running from an earlier ring is stopped first, so two
                        // FlashManager threads never drive the light at once.
                        if (flashManager != null) {
                            flashManager.stop();
                            flashManager = null;
                        }
                        flashManager = FlashManager.getInstance(mContext, sharePreferenceUtils.getOnLength(), sharePreferenceUtils.getOffLength(), 0);
                        // FlashManager runs as a Runnable on its own thread, so blinking does not
                        // block the listener's callbacks.
                        new Thread(flashManager).start();
                    }
                    break;
                // Answering the call stops the FlashManager.getInstance instance; the flashManager
                // field is left as is until the next ring replaces it.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // active
                    if (FlashManager.getInstance(mContext).isRunning()) {
                        FlashManager.getInstance(mContext).stop();
                    }
                    break;
            }
        }
    }
}
