/*
 * Drives the screen that lists installed apps and toggles their locks, opened the way the PIN
 * screen opens it. Each test starts with five installed apps, two of them locked in the lock
 * store, a created watch service whose binder the screen can bind, and usage access granted.
 * Helpers open the screen, wait for the background load to post back, then read rows from the
 * adapter or tap the visible children. The tests cover load order, lock toggling against both the
 * store and the service, search, menu items, back and the indexing client.
 */
package wellevex.pmcoder.com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wellevex.pmcoder.com.wellevex.entity.AppInfo;
import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;
import wellevex.pmcoder.com.wellevex.util.AppLockPkgDAO;

@RunWith(RobolectricTestRunner.class)
public class AppListJobsTest extends AppTestBase {

    /**
     * Kept so tests can read the service's private lists and see what the screen told it through
     * the binder.
     */
    private AppWatchDogService service;
    private AppLockPkgDAO dao;

    @Before
    public void installApps() {
        install("com.example.notes", "Notes", 0);
        install("com.example.chat", "Chat", 0);
        // The flags differ so the list is checked to include user, system and updated system apps
        // alike; all five rows are expected below.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.mail", "Mail", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        dao = new AppLockPkgDAO(app);
        // Mail and Chat start locked, so their rows show the lock icon and the other rows show the
        // unlock icon.
        dao.addPackage("com.android.mail");
        dao.addPackage("com.example.chat");
        service = createService().get();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid; the screen checks this before a tap
        // may change a lock.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens the list as NumberLockActivity does after the right PIN, through onStart. */
    private ActivityController<AppLockActivity> openController() {
        // The intent the PIN screen started is replayed and only created, so callers can inspect
        // the loading state or type into search before start runs.
        storePin("2468");
        enter(launch(), "2468");
        return Robolectric.buildActivity(AppLockActivity.class, nextStartedActivity()).create();
    }

    private AppLockActivity open() throws InterruptedException {
        AppLockActivity activity = openController().start().resume().visible().get();
        waitForList(activity);
        return activity;
    }

    private static void waitForList(AppLockActivity activity) throws InterruptedException {
        View list = activity.findViewById(R.id.appinfo_list);
        // Polls up to 500 times at 10 ms intervals, about 5 s in all, idling the main looper each
        // round so results posted back by the loader get applied.
        for (int i = 0; i < 500 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        // A finished load means the list is visible and the loading layout is gone; a timeout
        // fails here.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadinglayout).getVisibility());
    }

    private static List<String> rows(AppLockActivity activity) {
        ListView list = activity.findViewById(R.id.appinfo_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than child views, so it reports exactly the rows the
        // filter keeps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppInfo) list.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    private static int lockIcon(View row) {
        // The resource id the lock image's drawable was made from, which tells the lock icon from
        // the unlock icon.
        return shadowOf(((ImageView) row.findViewById(R.id.app_lock_image)).getDrawable()).getCreatedFromResId();
    }

    private static View row(AppLockActivity activity, int position) {
        ListView list = activity.findViewById(R.id.appinfo_list);
        // Builds a fresh row from the adapter with no recycled view, independent of what is laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(AppLockActivity activity, int position) {
        ListView list = activity.findViewById(R.id.appinfo_list);
        // Uses the laid-out child at that index, which matches the adapter position only while the
        // list starts at its first row.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private MenuBuilder menu(AppLockActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void listLoadsOffTheMainThreadSorted() throws InterruptedException {
        ActivityController<AppLockActivity> controller = openController();
        AppLockActivity activity = controller.get();
        // After create alone, the loading layout shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadinglayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appinfo_list).getVisibility());
        controller.start().resume().visible();
        waitForList(activity);

        // Rows come back sorted by name; Chat at position 0 is locked and Maps at position 2 is
        // not.
        assertEquals(Arrays.asList("Chat", "Mail", "Maps", "Notes", "Settings"), rows(activity));
        View chat = row(activity, 0);
        assertNotNull(((ImageView) chat.findViewById(R.id.app_icon)).getDrawable());
        assertEquals(R.drawable.lock, lockIcon(chat));
        assertEquals(R.drawable.unlock, lockIcon(row(activity, 2)));
    }

    @Test
    public void tapLocksAndUnlocksAnApp() throws Exception {
        // Usage access is denied first, so a tap on row 3, Notes, must ask for access instead of
        // locking the app.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppLockActivity activity = open();
        tap(activity, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_tips), shadowOf(dialog).getTitle());
        // Accepting the dialog opens the system's usage access settings and leaves Notes unlocked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStartedActivity().getAction());
        assertFalse(dao.findPackage("com.example.notes"));

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        EditText search = activity.findViewById(R.id.etSearch);
        search.requestFocus();
        // With the search box focused, the first tap only clears its focus and Notes stays
        // unlocked.
        tap(activity, 3);
        assertFalse(search.isFocused());
        assertFalse(dao.findPackage("com.example.notes"));

        // The next tap locks Notes in the store, swaps its icon and adds it to the service's list
        // of locked packages; a further tap reverses all three.
        tap(activity, 3);
        assertTrue(dao.findPackage("com.example.notes"));
        assertEquals(R.drawable.lock, lockIcon(((ListView) activity.findViewById(R.id.appinfo_list)).getChildAt(3)));
        assertTrue(((List<?>) field(service, "appPkgsList")).contains("com.example.notes"));

        tap(activity, 3);
        assertFalse(dao.findPackage("com.example.notes"));
        assertEquals(R.drawable.unlock, lockIcon(((ListView) activity.findViewById(R.id.appinfo_list)).getChildAt(3)));
        assertFalse(((List<?>) field(service, "appPkgsList")).contains("com.example.notes"));
    }

    @Test
    public void searchKeepsMatchingNamesInAnyCase() throws InterruptedException {
        ActivityController<AppLockActivity> controller = openController();
        EditText search = controller.get().findViewById(R.id.etSearch);
        // This text is typed before the list loads; the assertions below check only the later
        // filter.
        search.setText("ch");
        AppLockActivity activity = controller.start().resume().visible().get();
        waitForList(activity);
        // Matching ignores case, so mA keeps Mail and Maps; the rows are sorted before comparing,
        // so their order is not checked.
        search.setText("mA");
        assertEquals(Arrays.asList("Mail", "Maps"), rows(activity).stream().sorted().toList());
        View clear = activity.findViewById(R.id.ivDeleteText);
        // The clear button shows while the search text is not empty; clearing restores all five
        // rows and hides the button.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals(Arrays.asList("Chat", "Mail", "Maps", "Notes", "Settings"), rows(activity));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void aboutShowsTheDialog() throws InterruptedException {
        AppLockActivity activity = open();
        // A handled item returns true, and the about dialog then shows its title and an OK button.
        assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(R.id.about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.menu_about), shadowOf(dialog).getTitle());
        assertEquals(text(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void wallAdNeedsANetworkThenLoadsThenShows() throws InterruptedException {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, choosing the wall ad only shows a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppLockActivity activity = open();
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_wallAd));
        assertEquals(text(R.string.network_not_connected), toast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The logs are cleared so the ad tag's first entry comes from the next choice: the first
        // choice loads the ad and the second shows it.
        ShadowLog.clear();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_wallAd));
        assertEquals("load success", ShadowLog.getLogsForTag("BaiduAdsFactory").get(0).msg);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_wallAd));
        assertEquals("on show", ShadowLog.getLogsForTag("BaiduAdsFactory").get(1).msg);
    }

    @Test
    public void backFinishesTheList() throws InterruptedException {
        AppLockActivity activity = open();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appIndexingViewStartsAndEndsWithTheScreen() throws Exception {
        ActivityController<AppLockActivity> controller = openController().start().resume().visible();
        waitForList(controller.get());
        // Read by reflection from the activity's private field.
        GoogleApiClient client = field(controller.get(), "client");
        assertTrue(client.isConnected());
        // After start and resume the client is connected with one action begun; pause and stop end
        // that action and disconnect the client.
        assertEquals(1, client.startedActions.size());

        controller.pause().stop();
        assertTrue(client.startedActions.isEmpty());
        assertFalse(client.isConnected());
    }
}
