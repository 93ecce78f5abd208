/*
 * Static helpers that screens call with their own Context: a network check, opening a store page
 * or any URL through ACTION_VIEW intents, and short or long toasts. No method keeps state between
 * calls.
 */
package belterex.flashnotification.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import belterex.flashnotification.R;

public class UtilsApp {

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so the null test comes first.
        // A network that exists but is not yet connected also returns false.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens this app's store page, or its web page when no activity can open the market URI.
     */
    public static void RateApp(Context context) {
        try {
            // Tries the market scheme first; the catch below handles the case where no activity
            // resolves it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // The web address carries the same package name, so both routes lead to the same
            // listing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void ShowToastLong(Context context) {
        // The text is always the fixed thank-you string resource, not text from the caller.
        Toast.makeText(context, context.getString(R.string.thank_you), Toast.LENGTH_LONG).show();
    }

    public static void ShowToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void OpenBrower(Context context, String url) {
        // There is no catch here, so a URL that no activity can open throws
        // ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
