/*
 * Checks the watch service's background loop. Once started, it notices a locked app in the
 * foreground and starts the lock screen; the right PIN stops this, and system broadcasts start and
 * stop the service. Setup fakes usage stats so Chat appears to be in use. Because the loop runs on
 * its own thread, the helpers wait in real time for started activities.
 */
package wellevex.pmcoder.com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Arrays;

import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;
import wellevex.pmcoder.com.wellevex.util.AppLockPkgDAO;

@RunWith(RobolectricTestRunner.class)
public class WatchdogJobsTest extends AppTestBase {

    private static final String CHAT = "com.example.chat";
    /**
     * Created in setup and started only inside each test, so each test chooses the start intent.
     */
    private ServiceController<AppWatchDogService> service;

    /** Chat is installed, locked and in the foreground; the service is created, not yet started. */
    @Before
    public void lockChatInTheForeground() {
        install(CHAT, "Chat", 0);
        new AppLockPkgDAO(app).addPackage(CHAT);
        long now = System.currentTimeMillis();
        // Last used now, within a window from one second ago to a minute ahead, so Chat reads as
        // the app in current use.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(CHAT).setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());
        service = createService();
    }

    private AppWatchDogService.DogServiceBinder binder() {
        return (AppWatchDogService.DogServiceBinder) service.get().onBind(null);
    }

    /** The next activity the watch starts, waiting up to 2 s for it. */
    private Intent awaitLockScreen() throws InterruptedException {
        Intent started = nextStartedActivity();
        // Polls every 10 ms because the loop's thread, not the test's, starts the lock screen;
        // returns null if nothing arrives.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            started = nextStartedActivity();
        }
        return started;
    }

    /** Lets a poll in flight end, drops what it started, then asserts that the watch opens nothing. */
    private void assertWatchOpensNothing() throws InterruptedException {
        // Waiting 500 ms lets a poll already running finish; whatever it queued is drained and
        // must not be the app list.
        Thread.sleep(500);
        for (Intent started = nextStartedActivity(); started != null; started = nextStartedActivity()) {
            assertNotEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        }
        // The further 900 ms spans later polls, none of which may start anything.
        Thread.sleep(900);
        assertNull(nextStartedActivity());
    }

    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast; the result is the service intent a receiver started, or
        // null.
        idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void watchOpensTheLockScreenForALockedApp() throws InterruptedException {
        start(service, new Intent(app, AppWatchDogService.class));
        Intent lock = awaitLockScreen();
        assertEquals(NumberLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is requested with this action and this RunApp extra, together with
        // Chat's package name.
        assertEquals("COM_LOCKAPP", lock.getAction());
        assertEquals(101, lock.getIntExtra("RunApp", 0));
        assertEquals(CHAT, lock.getStringExtra("packageName"));
    }

    @Test
    public void lockScreenShowsTheAppAndTheRightPinUnlocksIt() throws InterruptedException {
        storePin("2468");
        start(service, new Intent(app, AppWatchDogService.class));
        NumberLockActivity activity = Robolectric.buildActivity(NumberLockActivity.class, awaitLockScreen()).setup().get();
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.lock_screen_app_name)).getText().toString());
        Drawable icon = ((ImageView) activity.findViewById(R.id.lock_screen_image)).getDrawable();
        // Chat's own icon is shown, not the generic lock drawable.
        assertNotEquals(R.drawable.lock, shadowOf(icon).getCreatedFromResId());

        enter(activity, "1357");
        assertEquals("解锁密码不对，请重试", toast());
        assertFalse(activity.isFinishing());

        enter(activity, "2468");
        assertTrue(activity.isFinishing());
        // After the right PIN, the watch leaves Chat open.
        assertWatchOpensNothing();
    }

    @Test
    public void bootAndUserPresentStartTheWatchAndScreenOffStopsIt() throws InterruptedException {
        Intent boot = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AppWatchDogService.class.getName(), boot.getComponent().getClassName());
        start(service, boot);
        assertNotNull(awaitLockScreen());

        // Marking Chat as unlocked through the binder silences the watch.
        binder().addUnlockPackages(CHAT);
        assertWatchOpensNothing();
        Intent userPresent = broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(AppWatchDogService.class.getName(), userPresent.getComponent().getClassName());
        start(service, userPresent);
        // After the start from the user-present broadcast, Chat is locked again.
        assertEquals(CHAT, awaitLockScreen().getStringExtra("packageName"));
        // Exactly one thread runs the APPSTARTlISTENNER loop, so the second start did not add
        // another thread.
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("APPSTARTlISTENNER"))).count());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off makes a receiver stop the service; destroy then does what the system would
        // do, and the watch falls silent.
        assertEquals(AppWatchDogService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        destroy(service);
        assertWatchOpensNothing();
    }
}
