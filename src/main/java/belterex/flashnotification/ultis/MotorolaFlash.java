package belterex.flashnotification.ultis;

import android.os.IBinder;

/**
 * Switches the flash of a Motorola phone through its hardware service. On a phone without that
 * service enable throws, and the caller catches it.
 */
public class MotorolaFlash {

    public void enable(boolean on) throws Exception {
        IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                .getMethod("getService", String.class).invoke(null, "hardware");
        Object service = Class.forName("android.os.IHardwareService$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, binder);
        service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, on);
    }
}
