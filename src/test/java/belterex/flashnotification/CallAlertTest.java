/*
 * Tests how the app flashes for incoming calls. A phone-state broadcast in the ringing state
 * should start CallService. A CallService that exists reacts to telephony call-state changes by
 * setting its flashManager field and blinking back camera 0, and it stops on off-hook, screen off
 * or destroy. Two inputs drive the tests: phoneState sends the broadcast that receivers see, while
 * ring changes the telephony shadow's call state, which reaches a created service's listener. A
 * non-null flashManager right after a ring is read as "this ring started a blink".
 */
package belterex.flashnotification;

import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import belterex.flashnotification.listener.CallService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallAlertTest extends AppTestBase {

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Runs the receivers queued by the broadcast before the caller asserts anything about
        // started or stopped services.
        ShadowLooper.idleMainLooper();
    }

    private void ring(int state) {
        // The number is only passed along with the state; no test checks it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
    }

    private CallService ringingService() {
        // startCommand runs onStartCommand, which the foreground-notification check below depends
        // on. The ring comes after, so the service is already listening when the state changes.
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        ring(TelephonyManager.CALL_STATE_RINGING);
        return service;
    }

    @Test
    public void ringingStartsCallServiceWhichBlinksUntilOffHook() throws Exception {
        // Level 80 clears the battery threshold used by default, so the battery rule does not
        // block these blinks.
        battery(80);
        // Boot is broadcast before ringing so that whatever it sets up is in place when the
        // ringing state arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        CallService service = ringingService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // More than two lit frames shows the blink keeps running while the phone still rings,
        // rather than flashing once.
        await(() -> count("0 on") > 2);

        // Lists CallService as running before off-hook, and the test then expects a stop request
        // for that service.
        running(CallService.class);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        awaitSettledOff("0");
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOffOrAnsweringStopsTheBlink() throws Exception {
        battery(80);
        CallService service = ringingService();
        await(() -> count("0 on") > 0);
        // Screen off must clear flashManager as soon as the main looper has run, before the torch
        // has settled off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(ReflectionHelpers.getField(service, "flashManager"));
        awaitSettledOff("0");

        // After screen off the service still listens: a fresh ring must light the torch again.
        long before = count("0 on");
        ring(TelephonyManager.CALL_STATE_RINGING);
        await(() -> count("0 on") > before);
        ring(TelephonyManager.CALL_STATE_OFFHOOK);
        awaitSettledOff("0");

        // onDestroy runs directly on the service object, and the field is cleared afterwards so a
        // value left by the earlier ring can't satisfy the null check that follows.
        service.onDestroy();
        ReflectionHelpers.setField(service, "flashManager", null);
        ring(TelephonyManager.CALL_STATE_RINGING);
        assertNull(ReflectionHelpers.getField(service, "flashManager"));
    }

    /** One service throughout: each call-state change reaches every service's listener. */
    private boolean blinksOnRing(CallService service) throws InterruptedException {
        // Cleared first, so a non-null value afterwards can only come from this ring.
        ReflectionHelpers.setField(service, "flashManager", null);
        long before = count("0 on");
        ring(TelephonyManager.CALL_STATE_RINGING);
        // Read straight after the state change, without waiting, because the decision to blink is
        // made when the listener fires.
        boolean blinks = ReflectionHelpers.getField(service, "flashManager") != null;
        if (blinks) {
            await(() -> count("0 on") > before);
        }
        // Off-hook ends every round, so each call starts again from an idle torch and a clean
        // count.
        ring(TelephonyManager.CALL_STATE_OFFHOOK);
        if (blinks) {
            awaitSettledOff("0");
        }
        return blinks;
    }

    /**
     * Each step changes one saved setting and checks whether the same service still blinks. Every
     * rule must pass for a blink, and one failing rule is enough to block it.
     */
    @Test
    public void callBlinkNeedsEverySettingToAllowIt() throws Exception {
        battery(80);
        // Only create() runs here. The first assertion shows that creating the service is enough
        // for rings to reach it.
        CallService service = Robolectric.buildService(CallService.class).create().get();
        assertTrue(blinksOnRing(service));
        data.edit().putBoolean("call", false).commit();
        assertFalse(blinksOnRing(service));
        data.edit().putBoolean("call", true).putBoolean("flash_alert", false).commit();
        assertFalse(blinksOnRing(service));
        // With the battery at 80%, a saved threshold of 80 blocks the blink and 75 allows it, so
        // the level must be above the threshold, not equal to it.
        data.edit().putBoolean("flash_alert", true).putInt("battery", 80).commit();
        assertFalse(blinksOnRing(service));
        data.edit().putInt("battery", 75).commit();
        assertTrue(blinksOnRing(service));

        // quietHours(true) puts the current time inside the saved range and quietHours(false) puts
        // it outside, so only the first blocks the blink.
        quietHours(true);
        assertFalse(blinksOnRing(service));
        quietHours(false);
        assertTrue(blinksOnRing(service));

        // In silent ringer mode the "silent" key decides, so false blocks the blink and true
        // allows it.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        data.edit().putBoolean("silent", false).commit();
        assertFalse(blinksOnRing(service));
        data.edit().putBoolean("silent", true).putBoolean("vibrate", false).commit();
        assertTrue(blinksOnRing(service));
        // "vibrate" was saved false two lines up, so switching the ringer to vibrate mode blocks
        // the blink even though "silent" is still true.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(blinksOnRing(service));
    }
}
