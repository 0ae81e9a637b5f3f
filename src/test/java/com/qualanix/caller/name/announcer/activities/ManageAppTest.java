/*
 * Checks ManageAppActivity, which lists launcher apps and saves the picked ones as JSON under
 * apps_list in the data1 preferences; NotificationService loads that list into appList. Before
 * each test, three fake packages with launcher activities are installed through the shadow package
 * manager. The helpers read the adapter rows as ContactItem names and map the service's
 * NameNumberKey entries to their number, which holds the package name. The tests cover picking and
 * unpicking, a tap made while the list is still loading, and stored picks being listed first with
 * uninstalled ones dropped.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.NotificationService;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.model.ContactItem;
import com.qualanix.caller.name.announcer.model.NameNumberKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: the app picker lists the launcher apps, picked ones first, and saves the pick. */
public class ManageAppTest extends AppTest {

    @Before
    public void installApps() {
        // Each name gives the package com.example. plus the name in lower case, e.g. Gamma gives
        // com.example.gamma, which is what the later checks expect.
        for (String name : Arrays.asList("Alpha", "Beta", "Gamma")) {
            String pkg = "com.example." + name.toLowerCase();
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The package is installed, and the ResolveInfo added below makes it answer a
            // MAIN/LAUNCHER query with its name as nonLocalizedLabel.
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            launcher.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
    }

    /**
     * Rows are read by index through the adapter; every item must be a ContactItem or the cast
     * throws.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ContactItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * An app's package name is kept in the number field of NameNumberKey.
     */
    private static List<String> packages(List<NameNumberKey> apps) {
        List<String> packages = new ArrayList<>();
        for (NameNumberKey app : apps) {
            packages.add(app.getNumber());
        }
        return packages;
    }

    @Test
    public void twoPickedAppsAreSavedAndReadBackByTheService() {
        ManageAppActivity screen = Robolectric.setupActivity(ManageAppActivity.class);
        // idle(0) runs the posted loading work, so the list is filled before rows are read.
        idle(0);
        ListView list = screen.findViewById(R.id.manage_app_listview);
        // Rows are found by label because this test does not rely on their order; after two picks
        // the count label reads 2.
        shadowOf(list).performItemClick(rows(list).indexOf("Gamma"));
        shadowOf(list).performItemClick(rows(list).indexOf("Alpha"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());

        NotificationService service = boundNotificationService();
        // The picks are read back from the service, which shows that they were stored and not only
        // held by the screen.
        List<String> picked = packages(service.appList);
        assertEquals(2, picked.size());
        assertTrue(picked.containsAll(Arrays.asList("com.example.alpha", "com.example.gamma")));

        // A second tap on Alpha unpicks it; onBind is called by hand so the service reloads and
        // holds only Gamma.
        shadowOf(list).performItemClick(rows(list).indexOf("Alpha"));
        service.onBind(new Intent("android.service.notification.NotificationListenerService"));
        assertEquals(Arrays.asList("com.example.gamma"), packages(service.appList));
    }

    @Test
    public void aTapWhileTheListLoadsKeepsThePicksNotListedYet() {
        // Gamma is stored as picked before the screen opens.
        app.getSharedPreferences("data1", 0).edit()
                .putString("apps_list", "[{\"name\":\"Gamma\",\"number\":\"com.example.gamma\"}]").commit();
        // Only create() is run, and main-looper tasks are then run one at a time until the first
        // row shows, so the test stops while the list is still loading.
        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class).create().get();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        while (rows(list).isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At this point only Alpha is listed and the stored Gamma is not on screen yet.
        assertEquals(Arrays.asList("Alpha"), rows(list));
        // Picking Alpha mid-load must not overwrite the stored Gamma. After loading, Alpha then
        // Gamma head the list, and the service holds gamma then alpha.
        shadowOf(list).performItemClick(0);
        idle(0);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(list).subList(0, 2));
        assertEquals(Arrays.asList("com.example.gamma", "com.example.alpha"),
                packages(boundNotificationService().appList));
    }

    @Test
    public void pickedAppsComeFirstAndUninstalledOnesDropOut() {
        // Gone is stored as picked but is never installed.
        app.getSharedPreferences("data1", 0).edit().putString("apps_list",
                "[{\"name\":\"Gamma\",\"number\":\"com.example.gamma\"},"
                        + "{\"name\":\"Gone\",\"number\":\"com.example.gone\"}]").commit();
        ManageAppActivity screen = Robolectric.setupActivity(ManageAppActivity.class);
        idle(0);
        List<String> rows = rows(screen.findViewById(R.id.manage_app_listview));
        // The stored pick is listed first; Alpha and Beta follow in an order the test does not
        // check.
        assertEquals("Gamma", rows.get(0));
        assertTrue(rows.containsAll(Arrays.asList("Alpha", "Beta")));
        // The stored list is rewritten without the uninstalled entry.
        assertEquals("[{\"name\":\"Gamma\",\"number\":\"com.example.gamma\"}]",
                app.getSharedPreferences("data1", 0).getString("apps_list", null));
    }
}
