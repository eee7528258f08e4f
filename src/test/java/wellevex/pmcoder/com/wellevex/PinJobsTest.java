/*
 * Checks the PIN screen's jobs through its keypad: setting a first PIN with confirmation,
 * unlocking with a stored PIN, resetting the PIN, showing the forgotten-PIN tips, going home on
 * back, and adding a banner ad only when a network is up. Most tests create the watch service
 * first so the screen can bind it, and one test also reads the service's private unlock list.
 */
package wellevex.pmcoder.com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.appx.BDBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;

@RunWith(RobolectricTestRunner.class)
public class PinJobsTest extends AppTestBase {

    /**
     * Text of the prompt line, which changes with each step of PIN setup.
     */
    private String prompt(NumberLockActivity activity) {
        return ((TextView) activity.findViewById(R.id.lock_screen_text)).getText().toString();
    }

    @Test
    public void firstStartSetsPinTwiceThenOpensAppList() {
        createService();
        NumberLockActivity activity = launch();
        // With no PIN stored, the screen asks for a new one.
        assertEquals(text(R.string.set_password), prompt(activity));

        // Three digits are rejected with a toast, and nothing is stored.
        enter(activity, "123");
        assertEquals(text(R.string.pws_not_enough), toast());
        assertNull(storedPin());

        enter(activity, "1234");
        assertEquals(text(R.string.confirm_password), prompt(activity));
        assertNull(storedPin());
        // The first entry lives only in this activity: a fresh launch still asks the user to set a
        // PIN.
        assertEquals(text(R.string.set_password), prompt(launch()));
        // A mismatched confirmation switches to the reset prompt, stores nothing and opens
        // nothing; the next two matching entries save 5678 and open the app list.
        enter(activity, "1235");
        assertEquals(text(R.string.pws_not_match), toast());
        assertEquals(text(R.string.reset_password), prompt(activity));
        assertNull(nextStartedActivity());

        enter(activity, "5678");
        enter(activity, "5678");
        assertEquals("5678", storedPin());
        assertEquals(AppLockActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedPinUnlocksTheAppItself() throws Exception {
        storePin("2468");
        // The right PIN opens the app list even before any watch service is created.
        enter(launch(), "2468");
        assertEquals(AppLockActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        AppWatchDogService service = createService().get();
        NumberLockActivity activity = launch();

        enter(activity, "1357");
        // A wrong PIN shows a toast and keeps the screen open.
        assertEquals("解锁密码不对，请重试", toast());
        assertFalse(activity.isFinishing());

        enter(activity, "2468");
        // With a service bound, the right PIN also marks this app itself as unlocked in the
        // service.
        assertTrue(((List<?>) field(service, "unlockPkgList")).contains(app.getPackageName()));
        assertEquals(AppLockActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetPinAsksTwiceForFourDigits() {
        createService();
        storePin("2468");
        NumberLockActivity activity = Robolectric.buildActivity(NumberLockActivity.class,
                new Intent(app, NumberLockActivity.class).setAction("RESET_PASSWORD")).setup().get();
        // The reset action changes the prompt and does not ask for the old PIN.
        assertEquals(text(R.string.pls_reset_password), prompt(activity));

        enter(activity, "12");
        assertEquals(text(R.string.pws_not_enough), toast());
        enter(activity, "1111");
        enter(activity, "2222");
        assertEquals(text(R.string.pws_not_match), toast());
        // Failed attempts, whether too short or mismatched, leave the stored PIN unchanged.
        assertEquals("2468", storedPin());

        enter(activity, "9753");
        enter(activity, "9753");
        assertEquals("密码重设成功！", toast());
        assertEquals("9753", storedPin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPinTextAndMenuItemShowTheTips() {
        createService();
        NumberLockActivity activity = launch();
        activity.findViewById(R.id.forget_password).performClick();
        assertEquals(text(R.string.forget_psw_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Cleared so the next lookup can only find the dialog that the menu item opens.
        ShadowAlertDialog.reset();

        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(NumberLockActivity.FORGETPSW)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.forget_psw_tips), shadowOf(dialog).getTitle());
        assertEquals(text(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void backGoesHome() {
        createService();
        NumberLockActivity activity = launch();
        // Back is consumed, starts the home screen and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAdIsAddedOnlyWithANetwork() {
        createService();
        RelativeLayout ads = launch().findViewById(R.id.ad_relativeLayout);
        // The default test network counts as connected, so a banner ad view is the container's
        // first child.
        assertTrue(ads.getChildAt(0) instanceof BDBannerAd);

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, a fresh launch leaves the ad container empty.
        assertEquals(0, ((RelativeLayout) launch().findViewById(R.id.ad_relativeLayout)).getChildCount());
    }
}
