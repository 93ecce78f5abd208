/*
 * Rating prompt with three buttons that decide whether the prompt comes back and whether the
 * hosting Activity closes. "Good" and "not good" store the "Show_rate" flag that Rate.Show checks,
 * so the prompt is not offered again, while "later" stores nothing. The context passed in is cast
 * to Activity for finishing, so it must be one.
 */
package belterex.flashnotification.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;

import belterex.flashnotification.R;

import java.util.Objects;

public class RateApp extends Dialog {

    private Context mContext;
    private int mStyle;

    RateApp(Context context, String str, String strTitle, int mStyle) {
        super(context);
        mContext = context;
        this.mStyle = mStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. The transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mStyle == 0) {
            setContentView(R.layout.dialog_rate_app);
        }
        if (mStyle == 1) {
            setContentView(R.layout.dialog_rate_app);
        }
        if (mStyle == 2) {
            setContentView(R.layout.dialog_rate_app);
        }
        setContentView(R.layout.dialog_rate_app);
        TextView good = findViewById(R.id.btn_good);
        TextView Not_good = findViewById(R.id.btn_not_good);
        TextView No_Thanks_Guyes = findViewById(R.id.btn_late);

        good.setOnClickListener(v -> {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putBoolean("Show_rate", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later Rate.Show in this process already sees true.
            editor.apply();
            UtilsApp.RateApp(mContext);
            UtilsApp.ShowToastLong(mContext);
            dismiss();
            ((Activity) mContext).finish();
        });
        Not_good.setOnClickListener(v -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putBoolean("Show_rate", true);
            editor.apply();
            // The feedback alert is shown and this dialog is dismissed, but the Activity stays
            // open. It closes only through the alert's exit button.
            showFeedBackDialog();
            dismiss();
        });
        No_Thanks_Guyes.setOnClickListener(v -> {
            // Stores nothing, so Rate.Show offers the prompt again next time.
            dismiss();
            ((Activity) mContext).finish();
        });
    }


    private void showFeedBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setTitle(mContext.getString(R.string.title_dialog_feed_back));
        builder.setMessage(mContext.getString(R.string.message_dialog_feed_back));
        builder.setPositiveButton(mContext.getString(android.R.string.ok), (dialogInterface, i) -> {
        });
        builder.setNegativeButton(mContext.getString(R.string.exit_app), (dialog, arg1) -> ((Activity) mContext).finish());
        AlertDialog alert = builder.create();
        // Neither an outside touch nor Back closes the alert. The user must pick OK, which only
        // closes the alert, or exit, which finishes the Activity.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();

    }
}
