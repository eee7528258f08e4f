/*
 * Turns system screen and boot broadcasts into commands for AppWatchDogService: screen off stops
 * the service, while boot completion and USER_PRESENT start it.
 */
package wellevex.pmcoder.com.wellevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOnReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenOnReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"onReceive");
        // Retargets the received intent at the service but keeps its action, so onStartCommand
        // sees ACTION_USER_PRESENT and can re-enable polling.
        intent.setClass(context,AppWatchDogService.class);

        // SCREEN_ON only logs; any other action has no effect.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                Log.i(TAG,"SCREEN_OFF");
                context.stopService(intent);
                break;
            case Intent.ACTION_SCREEN_ON:
                Log.i(TAG,"SCREEN_ON");
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                Log.i(TAG,"BOOT COMPLETED");
                context.startService(intent);
                break;
            case Intent.ACTION_USER_PRESENT:
                Log.i(TAG,"USER_PRESENT");
                context.startService(intent);
                break;
        }
    }
}
