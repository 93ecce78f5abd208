/*
 * Robolectric tests for the screen that lists launcher apps and lets the user tick the ones that
 * flash. Each test fakes launcher entries with launcherApp, seeds the saved selection as JSON
 * under apps_list2, and builds the activity. It then reads the rows back as names through rows and
 * as tick icons through tick. Loading goes through an AsyncTask, so each test first picks an
 * executor that either runs the work at once or holds it to run by hand.
 */
package belterex.flashnotification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import belterex.flashnotification.model.ApplicationInfoToShow;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ui.activities.ManagerAppsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ManagerAppsActivityTest extends AppTestBase {

    /**
     * Makes a package visible both as installed and as a launcher entry: the ResolveInfo is
     * registered for the MAIN plus LAUNCHER intent, and its nonLocalizedLabel is the name the
     * screen shows.
     */
    private void launcherApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = packageInfo.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Turns the list into its row names, with a trailing * on each selected row, so one
     * assertEquals checks both order and selection.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ApplicationInfoToShow app = (ApplicationInfoToShow) list.getItemAtPosition(i);
            names.add(app.getName() + (app.isSelected() ? "*" : ""));
        }
        return names;
    }

    /**
     * Builds a fresh row view for the position through the adapter and returns the resource id its
     * tick ImageView was drawn from: ic_done when selected, ic_checkbox otherwise.
     */
    private static int tick(ListView list, int position) {
        ImageView tick = list.getAdapter().getView(position, null, list).findViewById(R.id.row_app_layout_iv_cb);
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsLauncherAppsSelectedFirstAndSavesEachTap() {
        // Runs the AsyncTask work on the calling thread, so the list is loaded once setup and a
        // main-looper idle have run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcherApp("org.beta", "beta");
        launcherApp("org.alpha", "Alpha");
        launcherApp("org.gamma", "Gamma");
        launcherApp("org.sms", "Messages");
        // The default SMS app is launcher entry Messages, yet it is absent from the rows asserted
        // below.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.sms");
        // Gone is saved but not installed; the assertions show it dropped from the saved JSON
        // while Gamma stays selected.
        data.edit().putString("apps_list2", "[{\"name\":\"Gamma\",\"packageName\":\"org.gamma\"},"
                + "{\"name\":\"Gone\",\"packageName\":\"org.gone\"}]").commit();
        // With isActive forced on, a tap also edits NotificationService.appList; it starts empty,
        // so after the first tap Alpha is its only entry, at index 0.
        ReflectionHelpers.setStaticField(NotificationService.class, "isActive", true);
        NotificationService.appList = new ArrayList<>();

        ManagerAppsActivity screen = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        // The selected app leads and the rest follow in name order regardless of case, so beta
        // sorts between Alpha and Flash Notification.
        assertEquals(List.of("Gamma*", "Alpha", "beta", "Flash Notification"), rows(list));
        assertEquals("[{\"name\":\"Gamma\",\"packageName\":\"org.gamma\"}]", data.getString("apps_list2", null));
        assertEquals(R.drawable.ic_done, tick(list, 0));
        assertEquals(R.drawable.ic_checkbox, tick(list, 1));

        // Tapping Alpha at position 1 appends it after Gamma in the saved JSON rather than
        // re-sorting.
        list.performItemClick(null, 1, 1);
        assertEquals(R.drawable.ic_done, tick(list, 1));
        assertEquals("[{\"name\":\"Gamma\",\"packageName\":\"org.gamma\"},{\"name\":\"Alpha\",\"packageName\":\"org.alpha\"}]",
                data.getString("apps_list2", null));
        assertEquals("org.alpha", NotificationService.appList.get(0).getPackageName());

        // Rows keep their positions after taps, so position 1 is still Alpha; unticking both
        // leaves an empty string saved, not an empty JSON array.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("", data.getString("apps_list2", null));
        assertEquals(0, NotificationService.appList.size());
    }

    @Test
    public void aTapWhileLoadingKeepsTheSavedAppsNotShownYet() {
        // Holds the background work instead of running it, so the test decides how far loading
        // gets.
        List<Runnable> loader = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loader::add);
        launcherApp("org.alpha", "Alpha");
        launcherApp("org.gamma", "Gamma");
        data.edit().putString("apps_list2", "[{\"name\":\"Alpha\",\"packageName\":\"org.alpha\"},"
                + "{\"name\":\"Gamma\",\"packageName\":\"org.gamma\"}]").commit();
        ManagerAppsActivity screen = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        // Runs the held work and then just one main-looper task, so loading is unfinished when the
        // tap lands and the saved Gamma is not in the list yet.
        loader.get(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();

        // Position 0 is Alpha here; unticking it rewrites the saved JSON with Gamma kept in it.
        list.performItemClick(null, 0, 0);
        assertEquals("[{\"name\":\"Gamma\",\"packageName\":\"org.gamma\"}]", data.getString("apps_list2", null));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Gamma*", "Alpha", "Flash Notification"), rows(list));
    }

    @Test
    public void appTickedAfterTheSelectionWasEmptiedFlashesForTheBoundListener() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcherApp("org.mail", "Alpha mail");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.sms");
        battery(80);
        // The empty saved string means nothing is selected when the screen opens, and notification
        // is on so a selected app can blink.
        data.edit().putString("apps_list2", "").putBoolean("notification", true).commit();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());

        ManagerAppsActivity screen = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) screen.findViewById(R.id.manage_app_listview)).performItemClick(null, 0, 0);
        // A non-null flashManager shows the app ticked on the screen now flashes for the service
        // that was bound before the screen opened.
        service.onNotificationPosted(posted("org.mail"));
        assertNotNull(ReflectionHelpers.getField(service, "flashManager"));
    }
}
