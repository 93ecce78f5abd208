package belterex.flashnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import belterex.flashnotification.listener.CallEvent;
import belterex.flashnotification.listener.FlashManager;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app and AndroidX keep singletons and caches in static fields, which outlive a test's application: each test starts
 * them afresh and stops a blink left running. Every test has a back camera "0" with a flash, and
 * torch records each torch change as "id on" or "id off".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SharedPreferences data;
    protected final List<String> torch = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void resetApp() {
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FlashManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CallEvent.class, "registered", null);
        NotificationService.appList = null;
        ReflectionHelpers.setStaticField(NotificationService.class, "isActive", false);
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListeners", null);
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListenerPackages", new HashSet<>());
        app = RuntimeEnvironment.getApplication();
        data = app.getSharedPreferences("data_app", Context.MODE_PRIVATE);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(cameraId + (enabled ? " on" : " off"));
            }
        }, null);
    }

    @After
    public void stopFlash() throws InterruptedException {
        FlashManager flash = ReflectionHelpers.getStaticField(FlashManager.class, "instance");
        if (flash != null) {
            // A blink thread that starts after stop() would run on: let it start first.
            Thread.sleep(50);
            flash.stop();
            Thread.sleep(50);
        }
    }

    protected void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /** The sticky battery broadcast a phone always holds. */
    protected void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A notification the given app posts. */
    protected static StatusBarNotification posted(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    protected void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(infos);
    }

    /** Notification access granted to NotificationService, as the listener settings do. */
    protected void listenerAllowed() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    /**
     * Saves 23 quiet hours, which mostly run across midnight: from two hours from now to an hour
     * from now (now inside), or from an hour from now to the start of this hour (now outside).
     */
    protected void quietHours(boolean nowInside) {
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        int start = (hour + (nowInside ? 2 : 1)) % 24;
        data.edit().putBoolean("dnd", true).putInt("dnd_start", start * 100)
                .putInt("dnd_stop", (start + 23) % 24 * 100).commit();
    }

    protected long count(String event) {
        synchronized (torch) {
            return torch.stream().filter(event::equals).count();
        }
    }

    protected List<String> torchSoFar() {
        synchronized (torch) {
            return new ArrayList<>(torch);
        }
    }

    /** Waits for the blink thread, which runs on its own. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("blink never got there: " + torchSoFar(), done.getAsBoolean());
    }

    /** A blink left alone for a while changes the torch no more and leaves it off. */
    protected void awaitSettledOff(String cameraId) throws InterruptedException {
        List<String> before;
        int tries = 0;
        do {
            before = torchSoFar();
            Thread.sleep(100);
        } while (!before.equals(torchSoFar()) && ++tries < 50);
        assertTrue(before.toString(), !before.isEmpty() && before.get(before.size() - 1).equals(cameraId + " off"));
    }
}
