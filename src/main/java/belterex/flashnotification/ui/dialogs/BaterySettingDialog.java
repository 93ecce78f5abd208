/*
 * A dialog for choosing a battery percentage in steps of 5, where the value is the seek bar
 * progress times 5. It starts at MainActivity.getBattery() / 5 and updates its label as the bar
 * moves. OK passes the value to MainActivity's setBattery and updateBattery; Cancel only closes
 * the dialog.
 */
package belterex.flashnotification.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import belterex.flashnotification.R;
import belterex.flashnotification.ui.activities.MainActivity;

public class BaterySettingDialog extends Dialog {
    private TextView tvBattery;
    private TextView btOK;
    private TextView btCancle;
    private SeekBar sbBattery;
    private MainActivity mainActivity;


    /**
     * Shared by both buttons; it dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.battery_setting_bt_cancel:
                    BaterySettingDialog.this.dismiss();
                    break;
                case R.id.battery_setting_bt_ok:
                    // Example: progress 7 saves 35 and shows "35 %".
                    BaterySettingDialog.this.mainActivity.setBattery(sbBattery.getProgress() * 5);
                    String value = sbBattery.getProgress() * 5 + " %";
                    BaterySettingDialog.this.mainActivity.updateBattery(value);
                    BaterySettingDialog.this.dismiss();
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires from setProgress in initEvents whenever the progress moves away from its
            // starting value of 0.
            String text = progress * 5 + " %";
            tvBattery.setText(text);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Order matters: setContentView must run before initViews looks up views, and initViews before
     * initEvents, which uses sbBattery.
     */
    public BaterySettingDialog(MainActivity mainActivity, int themeResId) {
        super(mainActivity, themeResId);
        this.mainActivity = mainActivity;
        // Android requires window features to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Back closes the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.battery_setting_dialog);
        initViews();
        initEvents();
    }

    private void initEvents() {
        sbBattery.setOnSeekBarChangeListener(onSeekBar);
        btOK.setOnClickListener(onClickListener);
        btCancle.setOnClickListener(onClickListener);
        // Integer division rounds down. Example: getBattery 37 gives progress 7; the listener is
        // already attached, so the label changes from "37 %" to "35 %".
        sbBattery.setProgress(this.mainActivity.getBattery() / 5);
    }

    private void initViews() {
        this.tvBattery = findViewById(R.id.battery_setting_onlength_count);
        this.btOK = findViewById(R.id.battery_setting_bt_ok);
        this.btCancle = findViewById(R.id.battery_setting_bt_cancel);
        this.sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
        // Shows the raw stored value first. For values 0 to 4 the progress stays 0, so this label
        // is not overwritten.
        String value = this.mainActivity.getBattery() + " %";
        this.tvBattery.setText(value);
    }
}
