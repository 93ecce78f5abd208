/*
 * Main settings screen for flash alerts: it shows a native ad, a navigation drawer of outside
 * links, and the switches, seek bars and pickers that control when and how the flash blinks.
 * Settings live in two stores: the private "data_app" preferences file, read and written through
 * the getter and setter pairs near the end, and the SharePreferenceUtils singleton for
 * notification, SMS, do-not-disturb, screen-on and flash choice. onCreate must run initViews,
 * initEvents and initData in that order, and the getter and setter pairs only work once initData
 * has set pre and editor. Turning the master switch on goes through checkPermission and, when a
 * prompt is needed, ends in onRequestPermissionsResult. Test flashes run a FlashManager on its own
 * thread; the flashManager field holds the one running so that back, destroy, the test-off button
 * and a flash-type change can stop it.
 */
package belterex.flashnotification.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import belterex.flashnotification.R;
import belterex.flashnotification.custom.Rate;
import belterex.flashnotification.custom.UtilsApp;
import belterex.flashnotification.listener.CallEvent;
import belterex.flashnotification.listener.FlashManager;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.services.serviceLoop.AlarmFun;
import belterex.flashnotification.ui.dialogs.BaterySettingDialog;
import belterex.flashnotification.ultis.AppUtils;
import belterex.flashnotification.ultis.CustomIntent;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult through goNotificationAccess and matched
     * again in onActivityResult; both open the same system settings screen.
     */
    private final int REQUEST_NOTIFICATION = 200;
    private final int REQUEST_SMS = 201;
    /**
     * Static and assigned in initData; the do-not-disturb branches of onClick and the stop-time
     * picker call it directly, so they depend on initData having run first.
     */
    static SharePreferenceUtils sharePreferenceUtils;
    TextView tvFlash;
    FlashManager flashManager;
    /**
     * Backing store for every getter and setter pair below; pre and editor are null until initData
     * assigns them, so calling any of those methods earlier throws.
     */
    private static SharedPreferences pre;
    private SharedPreferences.Editor editor;
    private Button ivEnableAll;
    /**
     * Cached copies of preference values. Each matching getter rewrites its field from pre on
     * every call, so these hold the last value read, not a second source of truth.
     */
    private boolean isOnOff;
    private boolean isCall;
    private boolean isNormalMode;
    private boolean isVibrateMode;
    private boolean isSilentMode;
    private AppCompatImageView ViewFlash;
    private PackageInfo packageInfo;
    /**
     * On and off blink lengths in milliseconds and the repeat count, filled by getOnLength,
     * getOffLength and getTimes and used in initData to place the seek bars.
     */
    private int smsOn;
    private int smsOff;
    private int smsTimes;
    private int battery;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private SeekBar sbTime;
    private TextView tvOnLength;
    private TextView tvOffLength;
    private TextView tvTime;
    private TextView tvTestOn;
    private TextView tvTestOff;
    private TextView tvBatteryPercent;
    /**
     * Raised by one each time the test flash is stopped from tvTestOff.
     */
    private int count = 0;
    private DrawerLayout mDrawerLayout;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivManageApp;
    private SwitchCompat swDND;
    private View rlDNDSetting;
    private SwitchCompat ivNormalMode, ivVibrateMode, ivSilentMode;
    private SwitchCompat swScreenOn;
    private LinearLayout rlDNDStart, rlDNDStop;
    private TextView tvDNDStart, tvDNDStop, tvDNDStartSecond, tvDNDStopSecond;
    /**
     * Description text for the first-run tap-target guide on the enable button; initData sets it
     * before showPermissionRationale can show that guide.
     */
    private String mGuide = "";
    private SwitchCompat ivSMSOnOff;
    /**
     * Most recently loaded native ad, kept so it can be destroyed when a new ad replaces it and in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Registers each child of the ad layout with the ad view, then fills them from the ad's
     * assets. Optional assets that are null are hidden: body, advertiser, rating and call to
     * action become INVISIBLE and keep their space, while the icon becomes GONE and gives up its
     * space.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));
        adView.setMediaView(adView.<MediaView>findViewById(R.id.media_view));
        adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
        adView.setIconView(adView.findViewById(R.id.adv_icon));

        // Media content and headline are filled without a null check; only the later assets are
        // treated as optional.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((AppCompatRatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((AppCompatImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((FancyButton) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called only after every asset view is registered and filled, so the ad view is bound to
        // views that already show the ad's content.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        // Frees the ad's resources before the activity goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // A test flash left running would go on with no screen left to stop it.
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The completion callback is empty, and the ad load below is started right away instead of
        // waiting for this initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The ad unit id comes from a string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.app_native));
        // Each loaded ad replaces the previous one: the old ad is destroyed, a fresh ad layout is
        // inflated and filled, and it is swapped into the card.
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = unifiedNativeAd;
            CardView adContainer = findViewById(R.id.ad_container);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad, null);
            populateNativeAd(unifiedNativeAd, adView);
            // Clears the card first so it holds exactly one ad view, even when several loads
            // succeed.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        });

        // Only onAdClosed is overridden; every other ad event keeps the AdListener default
        // behaviour.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                Toast.makeText(MainActivity.this, "native Ad failed", Toast.LENGTH_SHORT).show();
                super.onAdClosed();
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();

        // A single load request with default targeting; the result arrives through the
        // forUnifiedNativeAd callback above.
        adLoader.loadAd(new AdRequest.Builder().build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, and syncState draws that
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_open, R.string.navigation_close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        try {
            // The version name is shown in the drawer header and kept in packageInfo, because the
            // feedback item puts it in the email body.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.IDVersionApp)).setText(getString(R.string.st6) + " : " + packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // Unchecking the item leaves no item highlighted the next time the drawer opens.
            menuItem.setChecked(false);
            switch (menuItem.getItemId()) {

                case R.id.IdFeedback:


                    // The support address, subject and a body with the app version and name are
                    // filled in before the chooser opens.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Team");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.st6) + "\t:\t" + packageInfo.versionName + "\n" + getString(R.string.app_name));


                    // This replaces the earlier text/plain type, so the chooser offers apps that
                    // handle email messages.
                    emailIntent.setType("message/rfc822");

                    try {
                        // When no app can take the intent, a custom toast layout shows the st7
                        // string instead.
                        startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        LayoutInflater toastInflater = getLayoutInflater();
                        View viewCustomToast = toastInflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));

                        TextView txtvw = viewCustomToast.findViewById(R.id.txtvw);
                        txtvw.setText(getString(R.string.st7));

                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(viewCustomToast);
                        toast.show();
                    }


                    break;
                case R.id.IdRate:


                    try {
                        // Tries the market: scheme first, which store apps handle; if no activity
                        // matches, the same listing opens through its web address.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        CustomIntent.customType(MainActivity.this, "fade-in-to-fadeout");
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        CustomIntent.customType(MainActivity.this, "fade-in-to-fadeout");
                    }

                    break;
                case R.id.IdShare:


                    // Shares the store link to this package as plain text; no chooser is wrapped
                    // around it, so the system picks how to offer targets.
                    Intent sendIntent = new Intent();

                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                    break;
                case R.id.IdMore:


                    // Opens a publisher search in a store app, falling back to the web search page
                    // when no store app is installed.
                    try {

                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:SampleDevStudio"
                                )));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/search?q=pub:SampleDevStudio")));
                    }

                    break;

                case R.id.IdPrivacy:


                    // Opens the privacy policy page in a browser; unlike the store items, this
                    // launch has no fallback for a missing handler.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://company.example/llc-privacy-policy/")));

                    CustomIntent.customType(MainActivity.this, "fade-in-to-fadeout");
                    break;

                default:
                    break;
            }

            // Runs after every item, including unknown ids, and returning true marks the selection
            // as handled.
            mDrawerLayout.closeDrawers();

            return true;
        });

        // Order matters. initViews fills the view fields that initEvents uses for listeners, and
        // initData reads preferences into those views.
        initViews();
        initEvents();
        initData();

    }

    /**
     * Shows or hides the five settings groups to match the stored master switch. It calls isOnOff,
     * so it re-reads preferences each time instead of trusting the cached field.
     */
    public void setEnable() {
        if (isOnOff()) {
            findViewById(R.id.lr1).setVisibility(View.VISIBLE);
            findViewById(R.id.lr2).setVisibility(View.VISIBLE);
            findViewById(R.id.lr3).setVisibility(View.VISIBLE);
            findViewById(R.id.lr4).setVisibility(View.VISIBLE);
            findViewById(R.id.lr5).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.lr1).setVisibility(View.GONE);
            findViewById(R.id.lr2).setVisibility(View.GONE);
            findViewById(R.id.lr3).setVisibility(View.GONE);
            findViewById(R.id.lr4).setVisibility(View.GONE);
            findViewById(R.id.lr5).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any test flash before leaving, so it does not keep blinking after the screen is
        // gone.
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
        // super.onBackPressed is not called, so whether the screen actually closes is up to
        // Rate.Show.
        Rate.Show(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes return from the notification listener settings. The result code is
        // ignored, and access counts as granted only if NotificationService is running, as
        // checkAllowNotification reports.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTIFICATION) {
            if (checkAllowNotification()) {
                SharePreferenceUtils.getInstance(MainActivity.this).setNotification(true);
                ivManageApp.setChecked(true);
            } else {
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                SharePreferenceUtils.getInstance(MainActivity.this).setNotification(false);
                ivManageApp.setChecked(false);

            }
        }
        // The SMS switch is gated by the same listener-service check as the app filter, not by an
        // SMS permission.
        if (requestCode == REQUEST_SMS) {
            if (checkAllowNotification()) {
                ivSMSOnOff.setChecked(true);
                SharePreferenceUtils.getInstance(MainActivity.this).setSMS(true);
            } else {
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                ivSMSOnOff.setChecked(false);
                SharePreferenceUtils.getInstance(MainActivity.this).setSMS(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Turning off takes effect at once. Turning on goes through checkPermission, which may
            // only finish later in onRequestPermissionsResult.
            case R.id.ivEnableAll:
                if (isOnOff()) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                    ivEnableAll.setText(getString(R.string.btnEnable));
                    setOnOff(false);
                    ViewFlash.setVisibility(View.GONE);
                    UtilsApp.ShowToastShort(this, getString(R.string.disabledes));
                    setEnable();

                } else {
                    checkPermission();


                }
                break;
            // Turning the app filter off only clears the flag. Turning it on needs the listener
            // service running; if it is, the flag is set and ManagerAppsActivity opens, and if
            // not, the user is sent to settings and onActivityResult finishes the job.
            case R.id.rlAppSetting:
                if (SharePreferenceUtils.getInstance(MainActivity.this).getNotification()) {
                    SharePreferenceUtils.getInstance(MainActivity.this).setNotification(false);
                    ivManageApp.setChecked(false);
                } else {
                    if (checkAllowNotification()) {
                        SharePreferenceUtils.getInstance(MainActivity.this).setNotification(true);
                        ivManageApp.setChecked(true);
                        Intent intent = new Intent(MainActivity.this, ManagerAppsActivity.class);
                        startActivity(intent);

                    } else {
                        goNotificationAccess(REQUEST_NOTIFICATION);
                    }
                }
                break;
            // The dismiss listener is empty, so closing the battery dialog does not touch this
            // screen's views.
            case R.id.rlBattery:
                //Show BaterySettingDialog
                Dialog baterySettingDialog = new BaterySettingDialog(this, R.style.Theme_AppCompat_DayNight_Dialog);
                baterySettingDialog.show();
                baterySettingDialog.setOnDismissListener(dialog -> {

                });
                break;
            case R.id.rlManagerFlash:

                showDialogFlash();

                break;
            // Swaps which test button is enabled, then starts a flash with the stored on and off
            // lengths on a new thread. The flashManager field keeps it so the seek bars can retune
            // it and stop paths can end it.
            case R.id.tvTestOn:
                try {
                    tvTestOff.setEnabled(true);
                    tvTestOff.setTextColor(getResources().getColor(R.color.white_b));
                    tvTestOn.setEnabled(false);
                    tvTestOn.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // getOnLength and getOffLength read preferences and also refresh smsOn and
                    // smsOff as a side effect.
                    flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 0);
                    new Thread(flashManager).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            // Reverses the button state from tvTestOn and stops the running flash if there is one;
            // the null check covers pressing stop when nothing was started.
            case R.id.tvTestOff:
                try {
                    tvTestOff.setEnabled(false);
                    tvTestOff.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvTestOn.setEnabled(true);
                    tvTestOn.setTextColor(getResources().getColor(R.color.white_b));

                    if (flashManager != null) {
                        flashManager.stop();
                        flashManager = null;
                    }
                    count++;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Flips the stored call flag; the switch is set by hand because a click on the row
            // does not toggle the switch itself.
            case R.id.rlCallOnOff:
                if (isCall()) {
                    ivCallOnOff.setChecked(false);
                    setCall(false);
                } else {
                    ivCallOnOff.setChecked(true);
                    setCall(true);
                }

                break;
            // Same pattern as the app filter, except enabling opens no screen, and a missing
            // service sends the user to settings under REQUEST_SMS.
            case R.id.rlSMSOnOff:

                if (SharePreferenceUtils.getInstance(MainActivity.this).getSMS()) {
                    ivSMSOnOff.setChecked(false);
                    SharePreferenceUtils.getInstance(MainActivity.this).setSMS(false);

                } else {
                    if (checkAllowNotification()) {
                        ivSMSOnOff.setChecked(true);
                        SharePreferenceUtils.getInstance(MainActivity.this).setSMS(true);

                    } else {
                        goNotificationAccess(REQUEST_SMS);
                    }
                }

                break;
            // After flipping the flag, the start and stop rows are enabled or disabled to match
            // it, so the time pickers cannot open while do-not-disturb is off.
            case R.id.rlDNDSetting:
                if (sharePreferenceUtils.isDNDOnOff()) {
                    swDND.setChecked(false);
                    sharePreferenceUtils.setDNDOnOff(false);
                } else {
                    swDND.setChecked(true);
                    sharePreferenceUtils.setDNDOnOff(true);
                }
                setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());
                break;
            case R.id.rlSilentMode:
                if (isSilentMode()) {
                    ivSilentMode.setChecked(false);
                    setSilentMode(false);
                } else {
                    ivSilentMode.setChecked(true);
                    setSilentMode(true);
                }
                break;
            case R.id.rlScreenOn:
                if (SharePreferenceUtils.getInstance(MainActivity.this).getDisableScreenOn()) {
                    swScreenOn.setChecked(false);
                    SharePreferenceUtils.getInstance(MainActivity.this).setDisableScreenOn(false);
                } else {
                    swScreenOn.setChecked(true);
                    SharePreferenceUtils.getInstance(MainActivity.this).setDisableScreenOn(true);
                }
                break;
            case R.id.rlVibrateMode:
                if (isVibrateMode()) {
                    ivVibrateMode.setChecked(false);
                    setVibrateMode(false);
                } else {
                    ivVibrateMode.setChecked(true);
                    setVibrateMode(true);
                }
                break;
            case R.id.rlNomarlMode:
                if (isNormalMode()) {
                    ivNormalMode.setChecked(false);
                    setNormalMode(false);
                } else {
                    ivNormalMode.setChecked(true);
                    setNormalMode(true);
                }
                break;
            case R.id.rl_DND_start:
                // Times are stored as one int, hour * 100 + minute. For example, 2230 gives 2230 /
                // 100 = 22 and 2230 % 100 = 30, which preset the 24-hour picker to 22:30.
                int DNDStartTime = SharePreferenceUtils.getInstance(MainActivity.this).getDNDStartTime();
                int DNDStartH = DNDStartTime / 100;
                int DNDStartM = DNDStartTime % 100;
                TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {
                    // The chosen time is encoded the same way, for example 7:05 becomes 705. %02d
                    // pads both parts, so the label shows "07:05".
                    SharePreferenceUtils.getInstance(MainActivity.this).setDNDStartTime(selectedHour * 100 + selectedMinute);
                    String timeH = String.format("%02d", selectedHour);

                    String timeM = String.format("%02d", selectedMinute);
                    tvDNDStartSecond.setText(timeH + ":" + timeM);
                }, DNDStartH, DNDStartM, true);
                mTimePicker.setTitle(getString(R.string.dnd_start));
                mTimePicker.show();
                break;
            case R.id.rl_DND_stop:
                // The same encoding as the start time, read and written through the static
                // sharePreferenceUtils field instead of getInstance.
                int DNDStopTime = sharePreferenceUtils.getDNDStopTime();
                int DNDStopH = DNDStopTime / 100;
                int DNDStopM = DNDStopTime % 100;

                TimePickerDialog mTimePicker2 = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {

                    sharePreferenceUtils.setDNDStopTime(selectedHour * 100 + selectedMinute);
                    String timeH = String.format("%02d", selectedHour);

                    String timeM = String.format("%02d", selectedMinute);
                    tvDNDStopSecond.setText(timeH + ":" + timeM);
                }, DNDStopH, DNDStopM, true);
                mTimePicker2.setTitle(getString(R.string.dnd_end));
                mTimePicker2.show();
                break;


        }
    }


    /**
     * Looks up every view that other methods use through fields. It must run before initEvents and
     * initData, which dereference these fields.
     */
    public void initViews() {
        ViewFlash = findViewById(R.id.ic_flash_effect2);
        ivEnableAll = findViewById(R.id.ivEnableAll);
        rlDNDSetting = findViewById(R.id.rlDNDSetting);
        rlDNDStart = findViewById(R.id.rl_DND_start);
        rlDNDStop = findViewById(R.id.rl_DND_stop);
        tvDNDStart = findViewById(R.id.tv_DND_start);
        tvDNDStartSecond = findViewById(R.id.tv_DND_start_time);
        tvDNDStop = findViewById(R.id.tv_DND_stop);
        tvDNDStopSecond = findViewById(R.id.tv_DND_stop_time);
        swScreenOn = findViewById(R.id.swScreenOn);

        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivManageApp = findViewById(R.id.ivAppSetting);
        swDND = findViewById(R.id.ivDND_title);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        sbOnLength = findViewById(R.id.sbOnLength);
        sbOffLength = findViewById(R.id.sbOffLength);
        sbTime = findViewById(R.id.sbTime);
        tvTestOn = findViewById(R.id.tvTestOn);
        tvTestOff = findViewById(R.id.tvTestOff);
        tvOnLength = findViewById(R.id.tvOnLength);
        tvOffLength = findViewById(R.id.tvOffLength);
        tvTime = findViewById(R.id.tvTime);
        tvFlash = findViewById(R.id.tvManagerFlash);
    }

    /**
     * Routes all row clicks to onClick and all three seek bars to onSeekBar. The DND rows also get
     * the listener through their fields, and setting the same listener again only replaces it.
     */
    public void initEvents() {
        findViewById(R.id.rlCallOnOff).setOnClickListener(this);
        findViewById(R.id.rlSMSOnOff).setOnClickListener(this);
        findViewById(R.id.rlAppSetting).setOnClickListener(this);
        findViewById(R.id.rlBattery).setOnClickListener(this);
        findViewById(R.id.rlDNDSetting).setOnClickListener(this);
        findViewById(R.id.rl_DND_start).setOnClickListener(this);
        findViewById(R.id.rl_DND_stop).setOnClickListener(this);
        findViewById(R.id.rlManagerFlash).setOnClickListener(this);
        findViewById(R.id.rlScreenOn).setOnClickListener(this);
        ivEnableAll.setOnClickListener(this);
        rlDNDSetting.setOnClickListener(this);
        rlDNDStart.setOnClickListener(this);
        rlDNDStop.setOnClickListener(this);

        findViewById(R.id.rlNomarlMode).setOnClickListener(this);
        findViewById(R.id.rlVibrateMode).setOnClickListener(this);
        findViewById(R.id.rlSilentMode).setOnClickListener(this);
        tvTestOn.setOnClickListener(this);
        tvTestOff.setOnClickListener(this);


        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        sbOffLength.setOnSeekBarChangeListener(onSeekBar);
        sbTime.setOnSeekBarChangeListener(onSeekBar);
    }

    /**
     * Opens the system notification-listener settings for a result, then starts GuideActivity;
     * being launched second, the guide opens above the settings screen.
     */
    public void goNotificationAccess(int request) {
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), request);
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Access is judged by whether NotificationService is currently running, not by querying a
     * permission.
     */
    public boolean checkAllowNotification() {
        return AlarmFun.isMyServiceRunning(NotificationService.class, MainActivity.this);
    }

    public void initData() {
        // The receiver is registered on the application context, so it is not tied to this
        // activity. It is registered once, however often initData runs.
        CallEvent.register(this);
        // Both stores are set up here; the getter and setter pairs below and the static
        // sharePreferenceUtils field depend on this happening before they are used.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        pre = getSharedPreferences("data_app", MODE_PRIVATE);
        editor = pre.edit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGuide = getString(R.string.guide_first_app);

        } else {
            mGuide = getString(R.string.guide_first_app);
        }
        // On first launch the rationale dialog is shown. The first-run flag is cleared only when
        // the user taps the guided enable button, so dismissing it another way shows it again next
        // time.
        if (sharePreferenceUtils.isFrist()) {
            showPermissionRationale();
        }
        // Shows the stored master state; setOnOff writes back the value just read, so stored data
        // does not change here.
        if (isOnOff()) {
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        } else {
            ivEnableAll.setBackgroundResource(R.drawable.btn_off);
            ivEnableAll.setText(getString(R.string.btnEnable));
            setOnOff(false);
            ViewFlash.setVisibility(View.GONE);
        }
        setEnable();
        // Turning off the split track draws each bar's track continuously under the thumb;
        // setSplitTrack exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbOnLength.setSplitTrack(false);
            sbOffLength.setSplitTrack(false);
            sbTime.setSplitTrack(false);
        }
        // Called for their side effect of filling smsOn, smsOff and smsTimes, which the next lines
        // use.
        getOnLength();
        getOffLength();
        getTimes();


        // Inverse of the mapping in onSeekBar, where progress p means (p + 1) * 50 ms. The default
        // 150 ms gives progress 150 / 50 - 1 = 2. For the count, progress p means p + 1 times, so
        // the default 10 gives progress 9.
        sbOnLength.setProgress(smsOn / 50 - 1);
        sbOffLength.setProgress(smsOff / 50 - 1);
        sbTime.setProgress(smsTimes - 1);


        tvOnLength.setText(smsOn + " ms");
        tvOffLength.setText(smsOff + " ms");
        tvTime.setText(smsTimes + " time(s)");

        // Reads the stored battery value, which defaults to 0 and then shows "0%".
        tvBatteryPercent.setText(getBattery() + "%");

        ivCallOnOff.setChecked(isCall());

        // If the listener service is down but AlarmFun allows starting it, a reconnect is
        // attempted so notification-based alerts can resume.
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, MainActivity.this))
            if (AlarmFun.allowStartNotificationService(MainActivity.this))
                AlarmFun.tryReconnectService(MainActivity.this);


        ivSMSOnOff.setChecked(SharePreferenceUtils.getInstance(MainActivity.this).getSMS());

        ivManageApp.setChecked(SharePreferenceUtils.getInstance(MainActivity.this).getNotification());
        ivNormalMode.setChecked(isNormalMode());

        ivVibrateMode.setChecked(isVibrateMode());

        ivSilentMode.setChecked(isSilentMode());
        //screen on
        swScreenOn.setChecked(SharePreferenceUtils.getInstance(MainActivity.this).getDisableScreenOn());
        initDNDMode();

        // Stored flash choice: 0 shows all flashes, 1 front, and any other value back;
        // managerFlash stores the list index with the same mapping.
        int typeFlash = SharePreferenceUtils.getInstance(MainActivity.this).getFlash();
        if (typeFlash == 0) {
            tvFlash.setText(getString(R.string.all_flash));
        } else if (typeFlash == 1) {
            tvFlash.setText(getString(R.string.frontflash));
        } else {
            tvFlash.setText(getString(R.string.backflash));
        }

    }

    /**
     * Decodes the stored start and stop times with the hour * 100 + minute scheme used by the
     * pickers, fills the two labels (for example 2230 shows "22:30"), and syncs the switch and row
     * enablement with the stored flag.
     */
    private void initDNDMode() {

        int DNDStartTime = sharePreferenceUtils.getDNDStartTime();
        int DNDStartH = DNDStartTime / 100;
        int DNDStartM = DNDStartTime % 100;
        String timeH = String.format("%02d", DNDStartH);

        String timeM = String.format("%02d", DNDStartM);
        tvDNDStartSecond.setText(timeH + ":" + timeM);

        int DNDStopTime = sharePreferenceUtils.getDNDStopTime();
        int DNDStopH = DNDStopTime / 100;
        int DNDStopM = DNDStopTime % 100;
        String timeH2 = String.format("%02d", DNDStopH);

        String timeM2 = String.format("%02d", DNDStopM);
        tvDNDStopSecond.setText(timeH2 + ":" + timeM2);
        swDND.setChecked(sharePreferenceUtils.isDNDOnOff());
        setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());
    }

    /**
     * Enables or disables the two time rows; while disabled, their clicks do not reach onClick.
     */
    private void setViewDNDEnable(boolean flag) {
        findViewById(R.id.rl_DND_start).setEnabled(flag);
        findViewById(R.id.rl_DND_stop).setEnabled(flag);
        if (flag) {
            tvDNDStart.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvDNDStop.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.white_b));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.white_b));
        } else {
            tvDNDStart.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvDNDStop.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.white_b));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.white_b));
        }

    }

    /**
     * Each getter below re-reads its key from pre and caches it in the matching field. Each setter
     * caches the value, then commits it synchronously, ignoring commit's boolean result.
     */
    public boolean isOnOff() {
        return isOnOff = pre.getBoolean("flash_alert", false);
    }

    public void setOnOff(boolean isOnOff) {
        this.isOnOff = isOnOff;
        editor.putBoolean("flash_alert", isOnOff);
        editor.commit();
    }

    public int getOnLength() {
        // Key "sms_on" defaults to 150 ms when unset, which initData turns into seek bar progress
        // 2.
        return smsOn = pre.getInt("sms_on", 150);
    }

    public void setOnLength(int smsOn) {
        this.smsOn = smsOn;
        editor.putInt("sms_on", smsOn);
        editor.commit();
    }

    public int getOffLength() {
        // Key "sms_off" has the same 150 ms default as the on length.
        return smsOff = pre.getInt("sms_off", 150);
    }

    public void setOffLength(int smsOff) {
        this.smsOff = smsOff;
        editor.putInt("sms_off", smsOff);
        editor.commit();
    }

    /**
     * Returns nothing; it only refreshes smsTimes from key "times", which defaults to 10.
     */
    public void getTimes() {
        smsTimes = pre.getInt("times", 10);
    }

    public void setTimes(int smsTimes) {
        this.smsTimes = smsTimes;
        editor.putInt("times", smsTimes);
        editor.commit();
    }

    /**
     * Key "battery" defaults to 0 when unset.
     */
    public int getBattery() {
        return battery = pre.getInt("battery", 0);
    }

    public void setBattery(int battery) {
        this.battery = battery;
        editor.putInt("battery", battery);
        editor.commit();
    }

    /**
     * Replaces the battery label with the given text as is; no "%" is added here.
     */
    public void updateBattery(String text) {

        tvBatteryPercent.setText(text);

    }

    public boolean isCall() {
        // Keys "call", "nomal", "vibrate" and "silent" all default to true, so these alerts are on
        // until the user turns them off.
        return isCall = pre.getBoolean("call", true);
    }

    public void setCall(boolean isCall) {
        this.isCall = isCall;
        editor.putBoolean("call", isCall);
        editor.commit();
    }

    public boolean isNormalMode() {
        return isNormalMode = pre.getBoolean("nomal", true);
    }

    public void setNormalMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
        editor.putBoolean("nomal", isNormalMode);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return isVibrateMode = pre.getBoolean("vibrate", true);
    }

    public void setVibrateMode(boolean isVibrateMode) {
        this.isVibrateMode = isVibrateMode;
        editor.putBoolean("vibrate", isVibrateMode);
        editor.commit();
    }

    public boolean isSilentMode() {
        return isSilentMode = pre.getBoolean("silent", true);
    }

    public void setSilentMode(boolean isSilentMode) {
        this.isSilentMode = isSilentMode;
        editor.putBoolean("silent", isSilentMode);
        editor.commit();
    }


    /**
     * Each change writes straight to preferences, including changes made when initData calls
     * setProgress, because fromUser is not checked.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {

                case R.id.sbOnLength:
                    // A running test flash gets the new length at once, so the user sees the speed
                    // change live; for example, progress 5 gives (5 + 1) * 50 = 300 ms.
                    if (flashManager != null) {
                        flashManager.setTime_on((progress + 1) * 50);
                    }
                    int onLength = (progress + 1) * 50;
                    tvOnLength.setText(onLength + " " + "ms");
                    setOnLength(onLength);
                    break;

                case R.id.sbOffLength:
                    if (flashManager != null) {
                        flashManager.setTime_off((progress + 1) * 50);
                    }
                    int offLength = (progress + 1) * 50;
                    tvOffLength.setText(offLength + " " + "ms");
                    setOffLength(offLength);
                    break;

                case R.id.sbTime:
                    // The count is offset by one so the lowest progress, 0, still means one time;
                    // the count is not passed to a running test flash.
                    int times = progress + 1;
                    tvTime.setText(times + " " + "time(s)");
                    setTimes(times);
                    break;

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Collects the runtime permissions still needed and requests them under code 10, which
     * onRequestPermissionsResult matches.
     */
    final void checkPermission() {
        ArrayList<String> arrPermission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each permission for which AppUtils.shouldRequestPermission returns true is collected
            // and requested together. If the list ends up empty, the feature is enabled without
            // showing a prompt.
            if (AppUtils.shouldRequestPermission(this, Manifest.permission.CAMERA)) {
                arrPermission.add(Manifest.permission.CAMERA);
            }
            if (AppUtils.shouldRequestPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                arrPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!arrPermission.isEmpty()) {
                requestPermissions(arrPermission.toArray(new String[0]), 10);
            } else {
                // Enabling here, with nothing to ask for, starts no test flash, unlike the grant
                // path in onRequestPermissionsResult.
                if (ivEnableAll != null) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                    ivEnableAll.setText(getString(R.string.btnDisable));
                    setOnOff(true);
                    ViewFlash.setVisibility(View.VISIBLE);
                    ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                    UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
                }

            }
        } else {
            // Below Android M there are no runtime permissions, so the feature is enabled
            // directly.
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
            UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
        }
        // If a prompt was just shown, the stored state is still off here, so the groups stay
        // hidden until the result comes back.
        setEnable();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 10) {
            // This local count shadows the field of the same name; it only tallies granted CAMERA
            // and READ_PHONE_STATE entries in this result.
            int count = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        count++;
                    }
                } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        count++;
                    }
                }
            }
            // Enabling only succeeds when every permission in the result, which holds those the
            // last checkPermission call asked for, came back granted. That list is local to
            // checkPermission, so a recreated activity still counts right; a cancelled prompt
            // returns none and counts as denied. Only CAMERA and READ_PHONE_STATE add to the
            // count, so any other entry in the result never counts.
            if (count != 0 && count == permissions.length) {
                if (ivEnableAll != null) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                    ivEnableAll.setText(getString(R.string.btnDisable));
                    setOnOff(true);
                    ViewFlash.setVisibility(View.VISIBLE);
                    ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                    setEnable();
                    // Once enabled, a test flash starts on its own thread with the stored lengths
                    // and the value 3 as the last argument.
                    flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 3);
                    new Thread(flashManager).start();

                }
            } else {
                // Any denial resets the master switch to off and hides the settings groups before
                // the toast.
                if (ivEnableAll != null) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                    ivEnableAll.setText(getString(R.string.btnEnable));
                    setOnOff(false);
                    ViewFlash.setVisibility(View.GONE);
                    setEnable();
                }
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Walks the camera ids in order, and the first front-facing camera decides the answer; with no
     * front camera it returns false. Camera access failures are passed up to the caller.
     */
    boolean hasFlashForFrontCamera(CameraManager cameraManager) throws CameraAccessException {
        boolean available = false;
        for (String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            int cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (cOrientation == CameraCharacteristics.LENS_FACING_FRONT) {
                return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        }

        return available;
    }

    public void showDialogFlash() {
        // The front-flash check uses the camera2 CameraManager and only runs on Android M and
        // later; older versions get the not-supported dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                if (hasFlashForFrontCamera(mCameraManager)) {
                    managerFlash();
                } else {
                    noticeNoneFrontFlash();
                }
            } catch (Exception ex) {
                noticeNoneFrontFlash();
                ex.printStackTrace();
            }
        } else {
            dialogNoSupport();
        }

    }

    /**
     * Plain notice dialog whose OK button only closes it.
     */
    public void dialogNoSupport() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.notice));
        alertDialogBuilder.setMessage(getString(R.string.not_support_flash));
        alertDialogBuilder.setNegativeButton(getString(R.string.ok),
                (dialog, id) -> {
                    // if this button is clicked, just close the dialog
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Plain notice dialog shown when no front flash is found or the check fails; Close only
     * dismisses it.
     */
    public void noticeNoneFrontFlash() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.notice));
        alertDialogBuilder.setMessage(getString(R.string.front_flash_detected));
        alertDialogBuilder.setNegativeButton(getString(R.string.close),
                (dialog, id) -> {
                    // if this button is clicked, just close the dialog
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Single-choice list preselected with the stored flash index. Picking an item stops any test
     * flash, updates the label with the same index mapping as initData, saves the index and closes
     * the dialog; Cancel changes nothing.
     */
    public void managerFlash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.flashmangaer);

        builder.setSingleChoiceItems(this.getResources().getStringArray(R.array.listFlash),
                SharePreferenceUtils.getInstance(MainActivity.this).getFlash(), (dialog, which) -> {
                    if (flashManager != null) {
                        flashManager.stop();
                        flashManager = null;
                    }
                    if (which == 0) {
                        tvFlash.setText(getString(R.string.all_flash));
                    } else if (which == 1) {
                        tvFlash.setText(getString(R.string.frontflash));
                    } else {
                        tvFlash.setText(getString(R.string.backflash));
                    }
                    SharePreferenceUtils.getInstance(MainActivity.this).setFlash(which);
                    dialog.dismiss();
                });
        builder.setNegativeButton(getString(android.R.string.cancel),

                (dialog, id) -> {
                    // if this button is clicked, just close the dialog
                });
        builder.create().show();
    }

    /**
     * First-run dialog built from a custom layout. OK leads into the guided tap on the enable
     * button, Exit closes the app's task, and the policy text opens a browser.
     */
    private void showPermissionRationale() {
        final AlertDialog d = new AlertDialog.Builder(this).create();
        @SuppressLint("InflateParams") final View view = View.inflate(this, R.layout.dialog_one_button, null);
        d.setIcon(R.drawable.logo);
        d.setView(view);
        // Window.requestFeature must come before the dialog's content is installed, which happens
        // when it is shown, so it is requested here before show.
        if (d.getWindow() != null)
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView btnOk = view.findViewById(R.id.dlg_one_button_btn_ok);
        TextView btnExit = view.findViewById(R.id.dlg_one_button_btn_exit);
        title.setText(getString(R.string.app_permission));
        message.setText(getString(R.string.perm_rationale));

        btnOk.setOnClickListener(v -> {
            d.dismiss();

            // Points the guide at the enable button, with mGuide as its description.
            TapTargetView.showFor(MainActivity.this, TapTarget.forView(findViewById(R.id.ivEnableAll), getString(R.string.click_to_start), mGuide)
                            .outerCircleColor(R.color.on)  // Specify a color for the outer circle
                            .transparentTarget(true)   // Specify whether the target is transparent (displays the content underneath)
                            .textColor(android.R.color.white)

                    , new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            // Tapping the highlighted button starts the same enable flow as a
                            // normal click, then clears the first-run flag so the dialog does not
                            // return.
                            checkPermission();
                            sharePreferenceUtils.setFrist(false);
                        }
                    });


        });


        btnExit.setOnClickListener(v -> {
            d.dismiss();
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            finishAffinity();

        });

        TextView tvPolicy = view.findViewById(R.id.tvPolicy);
        tvPolicy.setOnClickListener(v -> UtilsApp.OpenBrower(MainActivity.this, getString(R.string.link_policy)));

        // Touches outside the dialog do not close it; nothing here changes whether back cancels
        // it.
        d.setCanceledOnTouchOutside(false);

        // Any exception thrown by show is printed, and the screen carries on without the dialog.
        try {
            d.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
