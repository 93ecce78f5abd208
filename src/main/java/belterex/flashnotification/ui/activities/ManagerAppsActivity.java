/*
 * Lists launchable apps so the user can tick which ones are chosen, saving the picks as JSON under
 * "apps_list2" in the "data_app" preferences. When NotificationService is active, each pick is
 * also passed to it at once. AppLoader starts in onCreate. In the background it reads the saved
 * list, drops packages that are no longer installed, writes the pruned list back, then queries
 * launcher activities sorted by label and publishes each one except the default SMS app. On the UI
 * thread each published row is inserted, with saved picks grouped at the top. The tap handler and
 * the loader share appsListShow and selectedAppsList.
 */
package belterex.flashnotification.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import belterex.flashnotification.R;
import belterex.flashnotification.model.ApplicationInfo;
import belterex.flashnotification.model.ApplicationInfoToShow;
import belterex.flashnotification.services.NotificationService;
import belterex.flashnotification.ui.adapter.ApplicationAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ManagerAppsActivity extends Activity {
    /**
     * Static, so every instance shares it; onCreate assigns it before AppLoader starts, because
     * doInBackground reads it.
     */
    private static SharedPreferences pre;
    private SharedPreferences.Editor editor;
    /**
     * This is the same list object the adapter draws from, so adding to it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ArrayList<ApplicationInfoToShow> appsListShow = new ArrayList<>();
    /**
     * Holds the saved picks; the loader replaces it with the parsed list. The contains and remove
     * calls match entries through ApplicationInfo.equals.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<>();
    private ApplicationAdapter appsAdapter;
    private Dialog progressDialog;
    /**
     * Kept so the tap handler can ask whether loading has finished and onDestroy can cancel it.
     */
    private AsyncTask<Void, ApplicationInfoToShow, Void> appLoader;

    /**
     * Returns null when no default SMS app is set; the loader calls it once for each launcher
     * activity.
     */
    public String getDefaultSmsAppPackageName(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_apps);
        findViewById(R.id.ivUp).setOnClickListener(v -> finish());
        pre = getSharedPreferences("data_app", MODE_PRIVATE);
        editor = pre.edit();
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCanceledOnTouchOutside(false);

        ListView listView = findViewById(R.id.manage_app_listview);
        // The adapter wraps appsListShow itself. The resource id 0 is not used for rows, because
        // getView inflates its own row layout.
        appsAdapter = new ApplicationAdapter(this, 0, appsListShow);
        listView.setAdapter(appsAdapter);
        // execute() runs onPreExecute on this thread first, so the progress dialog must already
        // exist.
        appLoader = new AppLoader().execute();


        // A tap toggles the app. If NotificationService is running, it is updated at once. The
        // saved list is then rebuilt from every shown entry, not patched. While the list is still
        // loading, the saved entries whose rows are not shown yet are kept.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (appsListShow.get(position).isSelected()) {
                if (NotificationService.isActive()) {
                    NotificationService.removeAppList(appsListShow.get(position));
                }
                appsListShow.get(position).setSelected(false);

            } else {
                appsListShow.get(position).setSelected(true);
                if (NotificationService.isActive()) {
                    NotificationService.addAppList(appsListShow.get(position));
                }

            }
            appsAdapter.notifyDataSetChanged();

            // Example: the saved list is A, B, C while only rows A and B are shown yet. A and B
            // are removed, then re-added if ticked, so C survives. Once loading has finished,
            // every app has a row, so the list is rebuilt from scratch.
            if (appLoader.getStatus() == AsyncTask.Status.FINISHED) {
                selectedAppsList.clear();
            } else {
                // remove(Object) drops only the first equal entry.
                for (ApplicationInfoToShow app : appsListShow) {
                    selectedAppsList.remove(app.toApplicationInfo());
                }
            }

            for (ApplicationInfoToShow app : appsListShow) {

                if (app.isSelected()) {
                    selectedAppsList.add(app.toApplicationInfo());
                }
            }

            // An empty selection is stored as "" rather than "[]". Gson parses "" to null, which
            // the loader turns into an empty list.
            if (!selectedAppsList.isEmpty()) {
                // apply() writes asynchronously, while commit() below writes synchronously.
                editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                editor.apply();
            } else {
                editor.putString("apps_list2", "");
                editor.commit();
            }
        });
    }


    class AppLoader extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // null means the key was never written; a stored "" still enters this branch.
            String strAppList = pre.getString("apps_list2", null);
            if (strAppList != null) {
                selectedAppsList = new Gson().fromJson(strAppList, new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType());
                if (selectedAppsList == null) {
                    selectedAppsList = new ArrayList<>();
                }

                // The loop walks a copy, so removing entries from selectedAppsList while iterating
                // does not throw ConcurrentModificationException.
                ArrayList<ApplicationInfo> appCheckList = new ArrayList<>(selectedAppsList);
                PackageManager pm = getPackageManager();
                for (ApplicationInfo appCheck : appCheckList) {
                    if (!appInstalledOrNot(pm, appCheck.getPackageName())) {
                        selectedAppsList.remove(appCheck);
                    }
                }

                // The pruned list is written back, so uninstalled apps also leave the saved data.
                if (!selectedAppsList.isEmpty()) {
                    editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                    editor.commit();
                } else {
                    editor.putString("apps_list2", "");
                    editor.commit();
                }
            }

            PackageManager manager = getApplicationContext().getPackageManager();
            // ACTION_MAIN with CATEGORY_LAUNCHER matches every launcher activity, so an app with
            // several of them yields several rows with the same package.
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            ArrayList<ResolveInfo> availableActivities = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().
                    queryIntentActivities(i, 0);

            // Sorts case-insensitively by visible label; loadLabel runs again for each comparison.
            Collections.sort(availableActivities, (o1, o2) -> {
                String o1Name = o1.loadLabel(manager).toString();
                String o2Name = o2.loadLabel(manager).toString();
                return o1Name.compareToIgnoreCase(o2Name);
            });
            // Cleared before any row is published, so a reload does not duplicate rows.
            appsListShow.clear();

            for (ResolveInfo ri : availableActivities) {
                ApplicationInfoToShow appInfo = new ApplicationInfoToShow();
                appInfo.setName(ri.loadLabel(manager).toString());
                appInfo.setPackageName(ri.activityInfo.packageName);
                appInfo.setIcon(ri.loadIcon(manager));
                // the default SMS app is left out of the list; there may be none
                String smsPackage = getDefaultSmsAppPackageName(ManagerAppsActivity.this);
                if (smsPackage == null || !smsPackage.equalsIgnoreCase(ri.activityInfo.packageName)) {
                    // Hands the row to onProgressUpdate on the UI thread; rows therefore arrive in
                    // sorted order.
                    publishProgress(appInfo);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            // publishProgress is called with one row at a time, so only the first value is used.
            ApplicationInfoToShow applicationInfoToShow = values[0];
            // A saved pick goes in before the first unticked row. Example: with rows A✓, C, D and
            // picked B arriving, i stops at 1, giving A✓, B✓, C, D. If every row is ticked, i
            // reaches the size and B is appended; with no rows, B goes to index 0.
            if (selectedAppsList.contains(applicationInfoToShow.toApplicationInfo())) {
                applicationInfoToShow.setSelected(true);
                if (!appsListShow.isEmpty()) {
                    // The loop scans a copy because it inserts into appsListShow; the break ends
                    // the loop right after that insert.
                    ArrayList<ApplicationInfoToShow> list = new ArrayList<>(appsListShow);
                    int i = 0;
                    for (; i < list.size(); i++) {
                        if (!list.get(i).isSelected()) {
                            appsListShow.add(i, applicationInfoToShow);
                            break;
                        }
                    }
                    if (i == list.size()) {
                        appsListShow.add(applicationInfoToShow);
                    }
                } else {
                    appsListShow.add(0, applicationInfoToShow);
                }
            } else {
                // Unticked rows are appended, keeping their sorted arrival order below the ticked
                // ones.
                appsListShow.add(applicationInfoToShow);
            }
            appsAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * yields false.
     */
    public boolean appInstalledOrNot(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Rows and the dialog of a closed screen are no longer touched.
        appLoader.cancel(false);
        progressDialog.dismiss();
        super.onDestroy();
    }
}
