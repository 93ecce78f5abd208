/*
 * Shows a guide screen from the activity_per_notify layout that closes when the na_guide_ok view
 * is tapped.
 */
package belterex.flashnotification.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import belterex.flashnotification.R;

public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_notify);

        findViewById(R.id.na_guide_ok).setOnClickListener(v -> finish());
    }

    /**
     * Leaves out the superclass call, so Back does nothing and only the OK view closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }
}
