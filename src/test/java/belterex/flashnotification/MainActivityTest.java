/*
 * Robolectric tests of the app's screens: the splash launcher, MainActivity with its enable
 * button, settings rows, sliders, dialogs, drawer and exit rating flow, and GuideActivity. Each
 * test saves preferences into data before opening a screen, because the screen reads them during
 * setup. It then clicks views and checks texts, saved keys, started intents, dialogs and toasts.
 * Blinks started from the screen are checked through AppTestBase's torch log.
 */
package belterex.flashnotification;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import belterex.flashnotification.listener.FlashManager;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ui.activities.GuideActivity;
import belterex.flashnotification.ui.activities.MainActivity;
import belterex.flashnotification.ui.activities.ManagerAppsActivity;
import belterex.flashnotification.ui.activities.splash;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * The order matters: assertArrayEquals compares the requested array element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private MainActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so views are laid out and
        // resume-time work has run before a test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity openEnabled() {
        // Saving FristInstall false keeps the first-run permission dialog from opening, and
        // flash_alert true starts the screen with alerts enabled.
        data.edit().putBoolean("FristInstall", false).putBoolean("flash_alert", true).commit();
        return open();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each getter returns the value given here. Icon and media are always null, so the screen gets
     * no image for the ad.
     */
    private static UnifiedNativeAd ad(String headline, String body, String advertiser, Double stars, String action) {
        return new UnifiedNativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return body; }
            public String getAdvertiser() { return advertiser; }
            public Double getStarRating() { return stars; }
            public Image getIcon() { return null; }
            public String getCallToAction() { return action; }
            public MediaContent getMediaContent() { return null; }
            public void destroy() { }
        };
    }

    @Test
    public void launcherClosesOnThePackageCheck() {
        // The package's launch intent must resolve to splash, which makes splash the launcher
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(splash.class.getName(), launch.getComponent().getClassName());
        splash screen = Robolectric.buildActivity(splash.class, launch).setup().get();
        // Splash finishes during setup and starts no other activity.
        assertTrue(screen.isFinishing());
        assertNull(nextStarted(screen));
    }

    @Test
    public void mainScreenShowsWhatIsSavedAndTheAd() {
        data.edit().putInt("battery", 20).commit();
        // Queued before the screen opens, so the ad load during setup receives this ad.
        AdLoader.queue(ad("Headline", null, "Advertiser", 4.0, "Install"));
        MainActivity main = openEnabled();

        assertNotNull(main.getSupportActionBar());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Version : 1.0.2", ((TextView) nav.getHeaderView(0).findViewById(R.id.IDVersionApp)).getText().toString());
        // Because flash_alert is saved true, the button offers "Disable", and the settings rows
        // are visible.
        assertEquals("Disable", text(main, R.id.ivEnableAll));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lr5).getVisibility());
        // Shows the saved battery threshold of 20.
        assertEquals("20%", text(main, R.id.tvBatteryPercent));
        // No slider values are saved, so these texts come from the screen's defaults, as do the
        // call toggle being on and SMS being off.
        assertEquals("150 ms", text(main, R.id.tvOnLength));
        assertEquals("10 time(s)", text(main, R.id.tvTime));
        assertEquals("Back flash", text(main, R.id.tvManagerFlash));
        assertTrue(checked(main, R.id.ivCallOnOff));
        assertFalse(checked(main, R.id.ivSMSOnOff));

        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
        assertEquals("Headline", text(main, R.id.ad_headline));
        // A null body leaves the body view INVISIBLE, which keeps its space in the layout, while
        // the null icon below becomes GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ad_body_text).getVisibility());
        assertEquals("Advertiser", text(main, R.id.ad_advertiser));
        // The star rating 4.0 from the ad shows as four stars.
        assertEquals(4f, ((RatingBar) main.findViewById(R.id.star_rating)).getRating(), 0f);
        assertEquals(View.GONE, main.findViewById(R.id.adv_icon).getVisibility());
        assertEquals("Install", text(main, R.id.add_call_to_action));
    }

    @Test
    public void firstRunDialogLeadsToTheEnableButton() {
        // Permissions are granted in advance, so the enable that the tap target triggers can turn
        // alerts on at once, with no permission answer.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = open();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals("Permissions", text(rationale, R.id.title));

        // The policy link in the dialog opens the policy string resource as the intent's data.
        rationale.findViewById(R.id.tvPolicy).performClick();
        assertEquals(Uri.parse(main.getString(R.string.link_policy)), nextStarted(main).getData());

        rationale.findViewById(R.id.dlg_one_button_btn_ok).performClick();
        assertFalse(rationale.isShowing());
        // Runs the main looper ahead two seconds so the delayed tap target is posted to the
        // window.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        TapTargetView target = findTapTarget((ViewGroup) main.getWindow().getDecorView());
        // Calls the target's listener directly, as tapping the target would.
        TapTargetView.Listener listener = ReflectionHelpers.getField(target, "listener");
        listener.onTargetClick(target);

        assertEquals("Disable", text(main, R.id.ivEnableAll));
        assertTrue(data.getBoolean("flash_alert", false));
        assertFalse(data.getBoolean("FristInstall", true));
    }

    private static TapTargetView findTapTarget(ViewGroup group) {
        // Looks only at the direct children of the decor view.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TapTargetView) {
                return (TapTargetView) child;
            }
        }
        throw new AssertionError("no tap target shown");
    }

    @Test
    public void firstRunExitFinishesTheTask() {
        MainActivity main = open();
        // Exit finishes the screen and leaves FristInstall true, so the dialog shows again next
        // time.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_one_button_btn_exit).performClick();
        assertTrue(main.isFinishing());
        assertTrue(data.getBoolean("FristInstall", true));
    }

    @Test
    public void enableAsksPermissionsAndBlinksThreeTimesWhenGranted() throws Exception {
        data.edit().putBoolean("FristInstall", false).commit();
        // The controller is kept so the same screen can be recreated below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        assertEquals("Enable", text(main, R.id.ivEnableAll));
        // With alerts off, the rows under the enable button are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lr1).getVisibility());

        click(main, R.id.ivEnableAll);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(PERMISSIONS, asked);
        // A rotation recreates the screen before the answer comes; calls are still heard once.
        main = screen.recreate().get();
        // A single phone-state receiver after recreation shows the new screen did not register a
        // second one.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).size());
        // The grant goes to the recreated screen, with request code 10 and one result per
        // requested permission.
        main.onRequestPermissionsResult(10, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});

        assertEquals("Disable", text(main, R.id.ivEnableAll));
        assertTrue(data.getBoolean("flash_alert", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lr1).getVisibility());
        assertNotNull(main.findViewById(R.id.ic_flash_effect2).getAnimation());
        // Enabling blinks three times: wait for the third "off", then check there were exactly
        // three "on".
        await(() -> count("0 off") == 3);
        assertEquals(3, count("0 on"));
    }

    @Test
    public void enableCountsOnlyThePermissionsItAskedFor() {
        data.edit().putBoolean("FristInstall", false).commit();
        // Camera is already granted, so the request asks only for READ_PHONE_STATE, and the
        // results array has one entry to match.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open();

        click(main, R.id.ivEnableAll);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked);
        main.onRequestPermissionsResult(10, asked, new int[]{PERMISSION_GRANTED});
        assertTrue(data.getBoolean("flash_alert", false));

        // flash_alert is reset first, so a denial that saved nothing still reads false.
        data.edit().putBoolean("flash_alert", false).commit();
        main.onRequestPermissionsResult(10, asked, new int[]{PERMISSION_DENIED});
        assertEquals("Enable", text(main, R.id.ivEnableAll));
        assertFalse(data.getBoolean("flash_alert", true));
        // A denial also shows this toast and leaves the button on "Enable".
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disableHidesTheRows() {
        MainActivity main = openEnabled();
        click(main, R.id.ivEnableAll);
        assertEquals("Enable", text(main, R.id.ivEnableAll));
        // Disabling hides the rows again and saves flash_alert false.
        assertEquals(View.GONE, main.findViewById(R.id.lr3).getVisibility());
        assertFalse(data.getBoolean("flash_alert", true));
        assertEquals("Flash alerts are off.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callRowTogglesAndSaves() {
        MainActivity main = openEnabled();
        // Each click flips "call", saves it and updates the toggle to match.
        click(main, R.id.rlCallOnOff);
        assertFalse(data.getBoolean("call", true));
        assertFalse(checked(main, R.id.ivCallOnOff));
        click(main, R.id.rlCallOnOff);
        assertTrue(data.getBoolean("call", false));
        assertTrue(checked(main, R.id.ivCallOnOff));
    }

    @Test
    public void smsNeedsTheListenerElseOpensItsSettingsAndTheGuide() {
        MainActivity main = openEnabled();
        // Without listener access, the click starts the guide first and then the
        // notification-listener settings. The two intents are read in that order.
        click(main, R.id.rlSMSOnOff);
        assertEquals(GuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        assertFalse(data.getBoolean("sms", false));

        running(NotificationService.class);
        // The result code is CANCELED, yet "sms" turns on: once NotificationService is listed as
        // running, returning from settings is enough.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(data.getBoolean("sms", false));
        assertTrue(checked(main, R.id.ivSMSOnOff));

        click(main, R.id.rlSMSOnOff);
        assertFalse(data.getBoolean("sms", true));
        click(main, R.id.rlSMSOnOff);
        assertTrue(data.getBoolean("sms", false));
    }

    @Test
    public void appRowOpensTheAppListWhenAllowed() {
        MainActivity main = openEnabled();
        click(main, R.id.rlAppSetting);
        assertEquals(GuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // Returning while NotificationService is not running only shows the denial toast and
        // leaves "notification" off.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(data.getBoolean("notification", true));

        running(NotificationService.class);
        // Once the service is running, the row turns on at once and opens the app list. A second
        // click only turns it off.
        click(main, R.id.rlAppSetting);
        assertTrue(data.getBoolean("notification", false));
        assertTrue(checked(main, R.id.ivAppSetting));
        assertEquals(ManagerAppsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.rlAppSetting);
        assertFalse(data.getBoolean("notification", true));
    }

    @Test
    public void batteryDialogSavesOnOkOnly() {
        MainActivity main = openEnabled();
        click(main, R.id.rlBattery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(4);
        // Progress 4 shows "20 %", so each step is worth 5 percent (4 × 5 = 20).
        assertEquals("20 %", text(dialog, R.id.battery_setting_onlength_count));
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, data.getInt("battery", 0));
        assertEquals("20 %", text(main, R.id.tvBatteryPercent));

        click(main, R.id.rlBattery);
        dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.battery_setting_onlength_seekbar);
        // The dialog opens at progress 4 again, derived from the saved 20.
        assertEquals(4, seekBar.getProgress());
        seekBar.setProgress(10);
        // Cancel discards progress 10 (50 %), so the saved value and the row text stay at 20.
        dialog.findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(20, data.getInt("battery", 0));
        assertEquals("20 %", text(main, R.id.tvBatteryPercent));
    }

    @Test
    public void flashSourceNeedsAFrontFlash() {
        MainActivity main = openEnabled();
        // Only back camera 0 exists, so asking for the flash source shows this message instead of
        // a choice.
        click(main, R.id.rlManagerFlash);
        assertEquals("No front flash was found on this phone.", message(ShadowDialog.getLatestDialog()));

        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        click(main, R.id.rlManagerFlash);
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The three choices match the manager_flash values 0, 1 and 2 that FlashManager reads.
        assertEquals(3, choice.getListView().getCount());
        // Position 1 saves manager_flash 1, which FlashManagerTest shows to be the front flash
        // alone.
        choice.getListView().performItemClick(null, 1, 1);
        assertEquals(1, data.getInt("manager_flash", 2));
        assertEquals("Front flash", text(main, R.id.tvManagerFlash));

        // SDK_INT is forced to 22, below Android 6.0 (API 23), and restored in finally so a
        // failing click cannot leave the static field at 22 for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            click(main, R.id.rlManagerFlash);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("Choosing the flash needs Android 6.0 or newer.", message(ShadowDialog.getLatestDialog()));
    }

    private static String message(Dialog dialog) {
        return text(dialog, android.R.id.message);
    }

    @Test
    public void slidersSaveAndReachARunningTest() {
        MainActivity main = openEnabled();
        // The test blink starts first, so the checks at the end can see the slider changes reach
        // the running instance.
        click(main, R.id.tvTestOn);
        ((SeekBar) main.findViewById(R.id.sbOnLength)).setProgress(5);
        ((SeekBar) main.findViewById(R.id.sbOffLength)).setProgress(1);
        ((SeekBar) main.findViewById(R.id.sbTime)).setProgress(2);

        // On and off follow (progress + 1) × 50 ms: on 5 gives 300 ms, off 1 gives 100 ms, and the
        // default 150 ms matches progress 2. Times is progress + 1, so 2 gives 3.
        assertEquals("300 ms", text(main, R.id.tvOnLength));
        assertEquals("100 ms", text(main, R.id.tvOffLength));
        assertEquals("3 time(s)", text(main, R.id.tvTime));
        assertEquals(300, data.getInt("sms_on", 0));
        assertEquals(100, data.getInt("sms_off", 0));
        assertEquals(3, data.getInt("times", 0));
        // The running blink is the shared instance, read from its static field. Its time fields
        // must already hold the new slider values.
        FlashManager running = ReflectionHelpers.getStaticField(FlashManager.class, "instance");
        assertEquals(300, (int) ReflectionHelpers.getField(running, "time_on"));
        assertEquals(100, (int) ReflectionHelpers.getField(running, "time_off"));
    }

    @Test
    public void testFlashBlinksUntilStop() throws Exception {
        MainActivity main = openEnabled();
        click(main, R.id.tvTestOn);
        // While the test blink runs, only the stop button is enabled.
        assertFalse(main.findViewById(R.id.tvTestOn).isEnabled());
        assertTrue(main.findViewById(R.id.tvTestOff).isEnabled());
        await(() -> count("0 on") > 3);

        // Stop swaps the buttons back and the blink ends with the torch off.
        click(main, R.id.tvTestOff);
        assertTrue(main.findViewById(R.id.tvTestOn).isEnabled());
        assertFalse(main.findViewById(R.id.tvTestOff).isEnabled());
        awaitSettledOff("0");
    }

    @Test
    public void ringerModeRowsToggleAndSave() {
        MainActivity main = openEnabled();
        // The three ringer rows each start on and each click turns one off. Clicking vibrate again
        // turns only that one back on.
        click(main, R.id.rlNomarlMode);
        click(main, R.id.rlVibrateMode);
        click(main, R.id.rlSilentMode);
        assertFalse(data.getBoolean("nomal", true));
        assertFalse(data.getBoolean("vibrate", true));
        assertFalse(data.getBoolean("silent", true));
        assertFalse(checked(main, R.id.ivSilentMode));
        click(main, R.id.rlVibrateMode);
        assertTrue(data.getBoolean("vibrate", false));
        assertTrue(checked(main, R.id.ivVibrateMode));
    }

    @Test
    public void screenOnRowTogglesAndSaves() {
        MainActivity main = openEnabled();
        // The DisableScreenOn switch starts unchecked; each click flips it and saves the new
        // value.
        click(main, R.id.rlScreenOn);
        assertTrue(data.getBoolean("DisableScreenOn", false));
        assertTrue(checked(main, R.id.swScreenOn));
        click(main, R.id.rlScreenOn);
        assertFalse(data.getBoolean("DisableScreenOn", true));
    }

    @Test
    public void quietHoursToggleAndPickersSaveHHMM() {
        MainActivity main = openEnabled();
        // Quiet hours start off: the start time shows its "10:00" default, and the time rows are
        // disabled until the toggle turns on.
        assertEquals("10:00", text(main, R.id.tv_DND_start_time));
        assertFalse(main.findViewById(R.id.rl_DND_start).isEnabled());
        click(main, R.id.rlDNDSetting);
        assertTrue(data.getBoolean("dnd", false));
        assertTrue(main.findViewById(R.id.rl_DND_start).isEnabled());

        click(main, R.id.rl_DND_start);
        pick(22, 5);
        click(main, R.id.rl_DND_stop);
        pick(7, 30);
        // Times are saved as hour × 100 + minute: 22:05 becomes 2205 and 7:30 becomes 730.
        assertEquals(2205, data.getInt("dnd_start", 0));
        assertEquals(730, data.getInt("dnd_stop", 0));
        // The shown times are zero-padded, so 730 reads "07:30".
        assertEquals("22:05", text(main, R.id.tv_DND_start_time));
        assertEquals("07:30", text(main, R.id.tv_DND_stop_time));
    }

    private static void pick(int hour, int minute) {
        // The latest dialog is the picker the row just opened; updateTime then the positive button
        // saves the pick as a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity main = openEnabled();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Feedback starts a chooser; the mail intent is inside it as EXTRA_INTENT, with type
        // message/rfc822.
        menu.performIdentifierAction(R.id.IdFeedback, 0);
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        menu.performIdentifierAction(R.id.IdRate, 0);
        // Rate opens the market URI with the app's package name, as RateApp builds it.
        assertEquals("market://details?id=belterex.flashnotification", nextStarted(main).getDataString());
        menu.performIdentifierAction(R.id.IdShare, 0);
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=belterex.flashnotification", share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.IdMore, 0);
        assertEquals("market://search?q=pub:SampleDevStudio", nextStarted(main).getDataString());
        menu.performIdentifierAction(R.id.IdPrivacy, 0);
        assertEquals("https://company.example/llc-privacy-policy/", nextStarted(main).getDataString());

        // With activity checking on, startActivity throws when nothing resolves the intent.
        // Feedback then shows a custom toast whose text sits in txtvw.
        shadowOf(app).checkActivities(true);
        menu.performIdentifierAction(R.id.IdFeedback, 0);
        assertEquals("No email app was found.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtvw)).getText().toString());
    }

    @Test
    public void backStopsTheTestAndGoodRatingOpensTheStore() throws Exception {
        MainActivity main = openEnabled();
        click(main, R.id.tvTestOn);
        await(() -> count("0 on") > 0);
        // Back while the test blink runs stops the blink and opens the rating dialog, so the
        // screen does not finish.
        main.onBackPressed();
        awaitSettledOff("0");
        assertFalse(main.isFinishing());

        // Good saves Show_rate in the default preferences, opens the store page and shows the
        // thank-you toast before finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_good).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Show_rate", false));
        assertEquals("market://details?id=belterex.flashnotification", nextStarted(main).getDataString());
        assertEquals("Thanks for rating!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingLaterFinishesAndNotGoodAsksForFeedback() {
        // Later finishes without saving Show_rate, so a later back asks again.
        MainActivity later = openEnabled();
        later.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_late).performClick();
        assertTrue(later.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Show_rate", false));

        // A second screen in the same test still gets the rating dialog, because Show_rate is
        // still false.
        MainActivity main = open();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_good).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Show_rate", false));
        android.app.AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you", shadowOf(feedback).getTitle().toString());
        // After the feedback dialog the screen stays open. Show_rate is now true, so the next back
        // finishes at once.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFinishesWhenOffline() {
        MainActivity main = openEnabled();
        // With no active network, back finishes at once instead of showing the rating dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void guideClosesOnlyWithOk() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide ignores back; only its OK button finishes it.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        click(guide, R.id.na_guide_ok);
        assertTrue(guide.isFinishing());
    }
}
