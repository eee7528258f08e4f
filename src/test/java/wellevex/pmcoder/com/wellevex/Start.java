/*
 * Prints what a user sees on first launch. It resolves the launcher intent from the manifest and
 * registers a watch service binder so binding succeeds. It then builds and runs the launcher
 * activity and writes each visible, non-empty text view in its window to standard output.
 */
package wellevex.pmcoder.com.wellevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;

/** The start: taps the app's icon under Robolectric and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void tapIcon() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the system creates the bound service and hands its binder to the activity
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppWatchDogService.class),
                Robolectric.buildService(AppWatchDogService.class).create().get().onBind(launch));
        // The class comes from the resolved launch component, so the activity that the manifest
        // marks as launcher is the one shown.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs work posted during setup, so the printed screen reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + activity.getLocalClassName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each line gives the view's simple class name followed by its text.
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
