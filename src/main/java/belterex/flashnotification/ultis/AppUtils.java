/*
 * Decides whether a runtime permission still has to be requested, which is only on API 23
 * (Marshmallow) or later and only while the permission is not granted.
 */
package belterex.flashnotification.ultis;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class AppUtils {

    public static boolean shouldRequestPermission(Activity context, String permission) {
        // The short-circuit skips the permission check on older platforms and returns false there.
        return isAndroid23() &&
                ContextCompat.checkSelfPermission(context,
                        permission) != PackageManager.PERMISSION_GRANTED;

    }

    private static boolean isAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
