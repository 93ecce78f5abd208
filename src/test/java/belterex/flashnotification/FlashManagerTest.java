package belterex.flashnotification;

import android.hardware.camera2.CameraCharacteristics;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import belterex.flashnotification.listener.FlashManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FlashManagerTest extends AppTestBase {

    private List<String> blinkTwice(int flashType, String lastCamera) throws InterruptedException {
        torch.clear();
        data.edit().putInt("manager_flash", flashType).commit();
        new Thread(FlashManager.getInstance(app, 50, 50, 2)).start();
        awaitSettledOff(lastCamera);
        return torchSoFar();
    }

    @Test
    public void flashTypeChoosesTheTorches() throws Exception {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        assertEquals(List.of("0 on", "1 on", "0 off", "1 off", "0 on", "1 on", "0 off", "1 off"), blinkTwice(0, "1"));
        assertEquals(List.of("1 on", "1 off", "1 on", "1 off"), blinkTwice(1, "1"));
        assertEquals(List.of("0 on", "0 off", "0 on", "0 off"), blinkTwice(2, "0"));
    }

    @Test
    public void motorolaBlinksThroughItsOwnFlash() throws Exception {
        ShadowBuild.setModel("motorola moto g");
        new Thread(FlashManager.getInstance(app, 50, 50, 2)).start();
        Thread.sleep(300);
        assertTrue(torchSoFar().isEmpty());
    }
}
