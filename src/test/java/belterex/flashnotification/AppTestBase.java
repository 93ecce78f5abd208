package belterex.flashnotification;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import belterex.flashnotification.listener.FlashManager;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ultis.SharePreferenceUtils;

/**
 * The app keeps singletons in static fields, which outlive a test's application: each test starts
 * them afresh and stops a blink left running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SharedPreferences data;

    @Before
    public void resetApp() {
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FlashManager.class, "instance", null);
        NotificationService.appList = null;
        app = RuntimeEnvironment.getApplication();
        data = app.getSharedPreferences("data_app", Context.MODE_PRIVATE);
    }

    @After
    public void stopFlash() {
        FlashManager flash = ReflectionHelpers.getStaticField(FlashManager.class, "instance");
        if (flash != null) {
            flash.stop();
        }
    }
}
