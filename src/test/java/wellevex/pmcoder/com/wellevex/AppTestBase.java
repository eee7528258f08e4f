package wellevex.pmcoder.com.wellevex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;
import wellevex.pmcoder.com.wellevex.util.NunberLockView;

/** What the tests share: the system's part (service creation and binding) and the user's (keys). */
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<AppWatchDogService>> services = new ArrayList<>();
    private boolean polling;

    /** Creates AppWatchDogService and registers its binder for bindService, as the system does. */
    protected ServiceController<AppWatchDogService> createService() {
        ServiceController<AppWatchDogService> controller = Robolectric.buildService(AppWatchDogService.class).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppWatchDogService.class), controller.get().onBind(null));
        return controller;
    }

    /** Starts a created service with the intent, as Android does after startService: polling begins. */
    protected void start(ServiceController<AppWatchDogService> controller, Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
        polling = true;
    }

    /** Destroys a service, as Android does after stopService. */
    protected void destroy(ServiceController<AppWatchDogService> controller) {
        controller.destroy();
        services.remove(controller);
    }

    /** Ends every service and, where one was started, waits out its polling's last 400 ms sleep. */
    @After
    public void destroyServices() throws InterruptedException {
        for (ServiceController<AppWatchDogService> controller : services) {
            controller.destroy();
        }
        if (polling) {
            Thread.sleep(500);
        }
    }

    /** Installs an app with the given label and ApplicationInfo flags. */
    protected void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected void storePin(String pin) {
        app.getSharedPreferences("NumberLockActivity", 0).edit().putString(NumberLockActivity.UNLOCKPSW, pin).commit();
    }

    protected String storedPin() {
        return app.getSharedPreferences("NumberLockActivity", 0).getString(NumberLockActivity.UNLOCKPSW, null);
    }

    /** Launches the app as its icon does, through the manifest's launcher entry. */
    protected NumberLockActivity launch() {
        return (NumberLockActivity) Robolectric.buildActivity(NumberLockActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Presses each digit of pin on the activity's number pad, then the confirm key. */
    protected static void enter(Activity activity, String pin) {
        NunberLockView pad = (NunberLockView) activity.findViewById(R.id.number_lock_view);
        for (char key : (pin + "确").toCharArray()) {
            View button = find(pad, key == '确' ? "确定" : String.valueOf(key));
            assertNotNull(button);
            button.performClick();
        }
        idle();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int resId) {
        return app.getString(resId);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
