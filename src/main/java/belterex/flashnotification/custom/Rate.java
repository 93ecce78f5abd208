/*
 * Decides whether to offer the rating dialog or simply close the calling Activity. The dialog
 * appears only when there is a connection and the default-preferences flag "Show_rate" is still
 * false. RateApp sets that flag once the user picks either verdict, so after that Show only
 * finishes the Activity.
 */
package belterex.flashnotification.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import belterex.flashnotification.R;

import java.util.Objects;

public class Rate {
    /**
     * mContext must be an Activity, because each branch that does not show the dialog casts it in
     * order to finish it. Any exception is logged and also ends in finish.
     */
    public static void Show(Context mContext, int style) {
        try {
            if (UtilsApp.isConnectionAvailable(mContext)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean Show_rate = preferences.getBoolean("Show_rate", false);
                if (!Show_rate) {
                    RateApp mDialog = new RateApp(mContext, mContext.getString(R.string.email_feedback), mContext.getString(R.string.Title_email), style);
                    Objects.requireNonNull(mDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogTheme;
                    mDialog.show();
                } else {
                    ((Activity) mContext).finish();
                }
            } else {
                ((Activity) mContext).finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ((Activity) mContext).finish();
        }
    }
}
