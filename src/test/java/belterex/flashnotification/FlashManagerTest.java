/*
 * Tests FlashManager, a Runnable taken from getInstance with on and off times in milliseconds and
 * a count, and run here on its own thread. The saved manager_flash key picks the torches. With 0,
 * every camera with a flash blinks together, back first; 1 uses the front camera and 2 the back
 * camera. Results are read from AppTestBase's torch log, which records each change in the order it
 * happens.
 */
package belterex.flashnotification;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import belterex.flashnotification.listener.FlashManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FlashManagerTest extends AppTestBase {

    private List<String> blinkTwice(int flashType, String lastCamera) throws InterruptedException {
        // Clears the log so each case compares only its own changes; the cameras added earlier in
        // the same test stay.
        torch.clear();
        data.edit().putInt("manager_flash", flashType).commit();
        // 50 ms on, 50 ms off, 2 times, which gives two on/off pairs per camera.
        new Thread(FlashManager.getInstance(app, 50, 50, 2)).start();
        // The last camera in the expected order is the one whose "off" ends the run.
        awaitSettledOff(lastCamera);
        return torchSoFar();
    }

    @Test
    public void flashTypeChoosesTheTorches() throws Exception {
        assertEquals(List.of("0 on", "0 off", "0 on", "0 off"), blinkTwice(0, "0"));
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        // With two cameras and type 0, both turn on before either turns off, so one blink gives "0
        // on, 1 on, 0 off, 1 off".
        assertEquals(List.of("0 on", "1 on", "0 off", "1 off", "0 on", "1 on", "0 off", "1 off"), blinkTwice(0, "1"));
        assertEquals(List.of("1 on", "1 off", "1 on", "1 off"), blinkTwice(1, "1"));
        assertEquals(List.of("0 on", "0 off", "0 on", "0 off"), blinkTwice(2, "0"));
    }

    @Test
    public void aBlinkStartedAfterStopWaitsForTheStoppedOne() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean first = new AtomicBoolean(true);
        // Holds the first blink while its torch is lit, as a long time_on would.
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // getAndSet lets only the first lit event wait, so the second blink's callbacks
                // pass straight through.
                if (enabled && first.getAndSet(false)) {
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }, null);
        FlashManager flash = FlashManager.getInstance(app, 50, 50, 0);
        new Thread(flash).start();
        // Waits until the first blink has lit the torch and is held in the callback.
        await(() -> !first.get());
        flash.stop();
        new Thread(FlashManager.getInstance(app, 50, 50, 2)).start();
        // The second blink starts right after stop(). No "0 off" within 200 ms shows it waits for
        // the held blink instead of driving the torch alongside it.
        Thread.sleep(200);
        assertEquals(0, count("0 off"));

        release.countDown();
        awaitSettledOff("0");
        // Six entries: the first blink, given a count of 0, lit once before stop, then turns off
        // on release. The second blink then adds its two pairs.
        assertEquals(List.of("0 on", "0 off", "0 on", "0 off", "0 on", "0 off"), torchSoFar());
    }

    @Test
    public void motorolaBlinksThroughItsOwnFlash() throws Exception {
        // With a Motorola model string, the test expects no camera-manager torch change at all
        // within 300 ms.
        ShadowBuild.setModel("motorola moto g");
        new Thread(FlashManager.getInstance(app, 50, 50, 2)).start();
        Thread.sleep(300);
        assertTrue(torchSoFar().isEmpty());
    }
}
