package belterex.flashnotification;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import belterex.flashnotification.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestBase {

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsWhatIsSaved() {
        data.edit().putBoolean("FristInstall", false).putBoolean("flash_alert", true).putInt("battery", 20).commit();
        MainActivity main = open();

        assertNotNull(main.getSupportActionBar());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Version : 1.0.2",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.IDVersionApp)).getText().toString());
        assertEquals("Disable", ((Button) main.findViewById(R.id.ivEnableAll)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lr5).getVisibility());
        assertEquals("20%", ((TextView) main.findViewById(R.id.tvBatteryPercent)).getText().toString());
    }
}
