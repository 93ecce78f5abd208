/*
 * Applies the fade-in/fade-out activity transition only for the exact key "fade-in-to-fadeout",
 * and any other value, including null, does nothing; the context must be an Activity or the cast
 * throws ClassCastException.
 */
package belterex.flashnotification.ultis;

import android.app.Activity;
import android.content.Context;

import belterex.flashnotification.R;

public class CustomIntent {

    public static void customType(Context context, String parameter) {
        Activity activity = (Activity) context;
        if ("fade-in-to-fadeout".equals(parameter)) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
