/*
 * Lets the user choose launcher apps and saves the choice as a JSON list of NameNumberKey under
 * "apps_list" in the "data1" preferences. On create, a background task first drops saved entries
 * whose package is no longer installed. It then lists every launcher activity and hands each row
 * to the UI thread, where selected apps are placed ahead of unselected ones in the adapter's list.
 * Tapping a row flips it and rewrites the saved list at once. The header rows open
 * notification-listener settings or close the screen, and onResume sets labels from
 * NotificationService.isRunning.
 */
package com.qualanix.caller.name.announcer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.NotificationService;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.adapters.AppListAdapter;
import com.qualanix.caller.name.announcer.model.ContactItem;
import com.qualanix.caller.name.announcer.model.NameNumberKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {
    /**
     * Static and reassigned in each onCreate; the background task reads it through the class name.
     */
    private static SharedPreferences prefs;
    /**
     * Backing list handed to appAdapter; row changes made on the UI thread are followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ContactItem> launcherApps;
    private TextView countText;
    private ListView appListView;
    private AppListAdapter appAdapter;
    private TextView activeTitleText;
    private TextView activeStatusText;
    /**
     * The saved selection; loadApps replaces it with the decoded list, and each tap rebuilds it
     * from the enabled rows.
     */
    private ArrayList<NameNumberKey> selectedApps;
    private SharedPreferences.Editor prefsEditor;
    View.OnClickListener clickListener;

    /**
     * doInBackground and onProgressUpdate delegate to loadApps and handleProgress, so reading
     * prefs, pruning and querying run off the main thread while rows are inserted on it one item
     * at a time.
     */
    private class LoadAppsTask extends AsyncTask<Object, ContactItem, Void> {

        private LoadAppsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            return loadApps((Void[]) params);
        }

        protected void handlePostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(ContactItem... values) {
            handleProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            handlePostExecute(result);
        }

        protected Void loadApps(Void... voids) {
            int i = 0;
            String savedJson = ManageAppActivity.prefs.getString("apps_list", null);
            if (savedJson != null) {
                selectedApps = new Gson().fromJson(savedJson, new TypeToken<ArrayList<NameNumberKey>>() {
                }.getType());
                // Iterates over a copy so entries can be removed from selectedApps without a
                // ConcurrentModificationException.
                ArrayList<NameNumberKey> tmpSelection = new ArrayList();
                tmpSelection.addAll(selectedApps);
                // Drop saved apps that are no longer installed
                for (NameNumberKey app : tmpSelection) {
                    // getNumber holds a package name, because rows are built with
                    // setNumber(packageName) and saved through toPair.
                    if (!isPackageInstalled(app.getNumber())) {
                        selectedApps.remove(app);
                    }
                }
                // An empty selection is stored as null, so the next getString returns null and
                // pruning is skipped.
                if (selectedApps.isEmpty()) {
                    prefsEditor.putString("apps_list", null);
                } else {
                    prefsEditor.putString("apps_list", new Gson().toJson(selectedApps));
                }
                prefsEditor.commit();
            }
            PackageManager pm = ManageAppActivity.this.getApplicationContext().getPackageManager();
            // Only activities in the MAIN/LAUNCHER category are listed, so an app with several
            // launcher entries appears once per entry.
            List<ResolveInfo> activities = ManageAppActivity.this.getApplicationContext().getPackageManager().queryIntentActivities(new Intent("android.intent.action.MAIN", null).addCategory("android.intent.category.LAUNCHER"), 0);
            launcherApps.clear();
            while (true) {
                int index = i;
                if (index >= activities.size()) {
                    return null;
                }
                ResolveInfo info = activities.get(index);
                ContactItem appInfo = new ContactItem();
                appInfo.setName(info.loadLabel(pm).toString());
                appInfo.setIcon(info.loadIcon(pm));
                appInfo.setNumber(info.activityInfo.packageName);
                // Each row is delivered to handleProgress on the main thread.
                publishProgress(appInfo);
                i = index + 1;
            }
        }

        /**
         * Refreshes the count, marks the row enabled when its pair is in selectedApps, and inserts
         * it into launcherApps.
         */
        protected void handleProgress(ContactItem... values) {
            super.onProgressUpdate(values);
            ContactItem appInfo = values[0];
            updateCount();
            // Selected apps are inserted before the first unselected one
            if (selectedApps.contains(appInfo.toPair())) {
                appInfo.setEnabled(true);
                if (launcherApps.isEmpty()) {
                    launcherApps.add(0, appInfo);
                } else {
                    // Example: rows [A on, B off, C off] and a selected D arrives; the scan stops
                    // at index 1 and inserts D there, giving [A, D, B, C].
                    ArrayList<ContactItem> tmpLauncher = new ArrayList();
                    tmpLauncher.addAll(launcherApps);
                    int i = 0;
                    while (i < tmpLauncher.size()) {
                        if (!tmpLauncher.get(i).isEnabled()) {
                            launcherApps.add(i, appInfo);
                            break;
                        }
                        i++;
                    }
                    // When every row is already enabled, the loop ends with i equal to the size
                    // and the row is appended.
                    if (i == tmpLauncher.size()) {
                        launcherApps.add(appInfo);
                    }
                }
            } else {
                launcherApps.add(appInfo);
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The lists exist before onCreate hands launcherApps to the adapter; the header listener
     * closes the screen or opens notification settings.
     */
    public ManageAppActivity() {
        this.selectedApps = new ArrayList();
        this.launcherApps = new ArrayList();
        this.clickListener = new View.OnClickListener() {
            final ManageAppActivity activity = ManageAppActivity.this;

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.manage_app_active_container) {
                    activity.openNotificationSettings();
                } else if (id == R.id.manage_app_title_container_up) {
                    activity.finish();
                }
            }
        };
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the selection size, or empty text when nothing is selected; does nothing before the
     * view or list exists.
     */
    private void updateCount() {
        if (countText != null && selectedApps != null) {
            countText.setText(selectedApps.size() > 0 ? new StringBuilder(String.valueOf(selectedApps.size())).toString() : "");
        }
    }

    /**
     * Opens notification-listener settings with request code 0, falling back to accessibility
     * settings if building the intent throws.
     */
    private void openNotificationSettings() {
        Intent intent;
        try {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } catch (Exception e) {
            intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        // prefs and prefsEditor must be ready before the task starts, since loadApps reads and
        // writes through them.
        prefs = getSharedPreferences("data1", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        findViewById(R.id.manage_app_title_container_up).setOnClickListener(this.clickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(this.clickListener);
        this.countText = findViewById(R.id.tvCount);
        this.activeTitleText = findViewById(R.id.manage_app_active_text_title);
        this.activeStatusText = findViewById(R.id.manage_app_active_text_status);
        this.appListView = findViewById(R.id.manage_app_listview);
        this.appAdapter = new AppListAdapter(this, 0, this.launcherApps);
        this.appListView.setAdapter(this.appAdapter);
        // Rows appear as progress arrives, so the list can still be filling when the first tap
        // comes in.
        new LoadAppsTask().execute(new Void[0]);
        this.appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            final ManageAppActivity activity = ManageAppActivity.this;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem selectedItem;
                boolean enabled;
                // A tap flips the row's state without moving it. The selection is then rebuilt
                // from all enabled rows in list order, after the saved picks of apps not listed yet,
                // and saved at once.
                if (activity.launcherApps.get(position).isEnabled()) {
                    selectedItem = activity.launcherApps.get(position);
                    enabled = false;
                } else {
                    for (ContactItem it : this.activity.launcherApps) {
                        if (!it.isEnabled()) {
                        }
                    }
                    selectedItem = activity.launcherApps.get(position);
                    enabled = true;
                }
                selectedItem.setEnabled(enabled);
                activity.appAdapter.notifyDataSetChanged();
                // Example: saved [X, A], with row A on and row B just turned on; the first loop
                // leaves [X], and the second adds A then B, giving [X, A, B].
                for (ContactItem item : activity.launcherApps) {
                    activity.selectedApps.remove(item.toPair());
                }
                for (ContactItem item : activity.launcherApps) {
                    if (item.isEnabled()) {
                        activity.selectedApps.add(item.toPair());
                    }
                }
                activity.updateCount();
                if (activity.selectedApps.isEmpty()) {
                    activity.prefsEditor.putString("apps_list", null);
                } else {
                    activity.prefsEditor.putString("apps_list", new Gson().toJson(activity.selectedApps));
                }
                // commit writes the preferences synchronously, so the choice is on disk before the
                // tap handler returns.
                activity.prefsEditor.commit();
            }
        });
    }

    @Override
    protected void onResume() {
        // The title and status labels depend on NotificationService.isRunning, read on every
        // resume; the status background is the same in both cases.
        if (NotificationService.isRunning) {
            this.activeTitleText.setText(getString(R.string.tab_to_turn_off));
            this.activeTitleText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            this.activeStatusText.setText(getString(R.string.off));
        } else {
            this.activeTitleText.setText(getString(R.string.tab_to_turn_on));
            this.activeTitleText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            this.activeStatusText.setText(getString(R.string.on));
        }
        this.activeStatusText.setBackgroundColor(ContextCompat.getColor(this, R.color.button_bg));
        super.onResume();
    }
}
