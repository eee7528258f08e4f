/*
 * Shows a number keypad that, depending on the action of the launching intent, sets up a new
 * unlock code, changes it, or checks it before letting a locked app through. onCreate turns the
 * action into a mode in startKey, and the keypad's completion listener switches on that mode. The
 * listener reads and writes the code under UNLOCKPSW in this activity's private preferences. After
 * a correct code, the package is handed to the bound AppWatchDogService binder. The binding made
 * in onCreate is released in onDestroy. When a network is up, a Baidu banner ad is added, and
 * Baidu statistics are set up on every creation.
 */
package wellevex.pmcoder.com.wellevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;
import wellevex.pmcoder.com.wellevex.util.BaiduAdsFactory;
import wellevex.pmcoder.com.wellevex.util.LogUtil;
import wellevex.pmcoder.com.wellevex.util.NetworkUtil;
import wellevex.pmcoder.com.wellevex.util.NunberLockView;

public class NumberLockActivity extends Activity {
    private static final String TAG = NumberLockActivity.class.getName();
    /**
     * Mode in which an entry is checked against the stored code. A COM_LOCKAPP caller selects it
     * by passing 101 as the RunApp extra.
     */
    private static final int LOCKAPP = 101;
    /**
     * Preference key of the confirmed code. On a launcher start, whether this key exists decides
     * between setup mode and lock mode.
     */
    public static final String UNLOCKPSW = "unlockpsw";
    private NunberLockView numberLockView = null;
    /**
     * Read once in onCreate; later commits in the listener don't update it.
     */
    private boolean isHasPSW = false;
    // 设置密码变量！
    public static final int SETUPPASSWORD = 100;
    /**
     * Mode for replacing the stored code, entered through the RESET_PASSWORD action.
     */
    public static final int RESETPASSWORD = 102;
    /**
     * Menu item id of the forgot-password entry added in onCreateOptionsMenu.
     */
    public static final int FORGETPSW = 3;
    public static final int FINISH_ITEM_ID = 2;
    private SharedPreferences PSWPreferences;
    private ImageView imageView;
    private TextView appName, textView, forgetPasswordTextView;
    private String lockAppName;
    private Drawable lockAppIcon;
    /**
     * The launching intent is kept so startAppLockActivity can check its action again after a code
     * is accepted.
     */
    private Intent intent, serviceIntent;
    private ServiceConnection connection;
    /**
     * Stays null until onServiceConnected runs.
     */
    private AppWatchDogService.DogServiceBinder numberLockBinder = null;
    private PackageManager packageManager = null;
    private BDBannerAd bannerAdView;
    private BDInterstitialAd bdInterstitialAd;
    /**
     * Set to this app's own package for MAIN and ACTIOM_RESUME, and to the packageName extra for
     * COM_LOCKAPP. It stays null for RESET_PASSWORD.
     */
    private String lockAppPackageName;
    /**
     * Stays 0 when the action is null or unmatched, or when RunApp is absent. No case matches 0,
     * so keypad entries are then ignored.
     */
    private int startKey = 0;
    // 第一次设置的密码，确认之前不存入preference
    private String firstPSW = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_number_lock);
        numberLockView = (NunberLockView) findViewById(R.id.number_lock_view);
        imageView = (ImageView) findViewById(R.id.lock_screen_image);
        appName = (TextView) findViewById(R.id.lock_screen_app_name);
        textView = (TextView) findViewById(R.id.lock_screen_text);
        // Binding starts before the keypad is wired so the binder can connect while the user
        // types.
        bindWatchDogService();

        // getPreferences gives a file private to this activity, so the code and the staged reset
        // entry live only here.
        PSWPreferences = getPreferences(Context.MODE_PRIVATE);

        // 判断程序是否有设置解锁密码在preference 文件中。
        isHasPSW = PSWPreferences.contains(UNLOCKPSW);

        intent = getIntent();
        LogUtil.i(TAG, "Intent.action-->" + intent.getAction());
        LogUtil.i(TAG, "another-->" + Intent.ACTION_MAIN);
        // 判断是否是设置密码

        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
            lockAppPackageName = this.getPackageName();
            if (!isHasPSW) {
                startKey = SETUPPASSWORD;
                textView.setText(R.string.set_password);
            } else {

                startKey = LOCKAPP;
            }

            // 判断是否处于重设密码状态
        } else if (intent.getAction() != null && intent.getAction().equals("RESET_PASSWORD")) {
            LogUtil.i(TAG, "RESET_PASSWORD");
            startKey = RESETPASSWORD;
            LogUtil.i(TAG, "RESET_PASSWORD startKey:" + startKey);
            textView.setText(getText(R.string.pls_reset_password));
            // 判断是否是在锁定服务开启的时候点击应用程序开口的界面。
        } else if (intent.getAction() != null && intent.getAction().equals("COM_LOCKAPP")) {
            // A RunApp value of 0, the default, selects no mode.
            startKey = intent.getIntExtra("RunApp", 0);
            lockAppPackageName = intent.getStringExtra("packageName");
            LogUtil.i(TAG, "LockAPP TO GET PACKAGE");
            // Fills lockAppIcon and lockAppName. If the lookup fails, both keep their previous
            // values, null on first use.
            getPackageInfo(lockAppPackageName);
            imageView.setImageDrawable(lockAppIcon);
            appName.setText(lockAppName);
        } else if (intent.getAction() != null && intent.getAction().equals("ACTIOM_RESUME")) {
            lockAppPackageName = this.getPackageName();
            startKey = LOCKAPP;
        }

        numberLockView.setOnCompleteListener(new NunberLockView.OnCompleteListener() {

            @Override
            public void onComplete(String pass) {
                LogUtil.i(TAG, "password entered");
                LogUtil.i(TAG, "start_key =" + startKey);
                // A new editor is made for every entry, but it is committed only on paths that
                // change a key.
                SharedPreferences.Editor editor = PSWPreferences.edit();
                switch (startKey) {
                    case SETUPPASSWORD:
                        // Two-step setup: the first entry is held only in memory, and the second
                        // must equal it. Entering 1234 then 1234 stores the code and leaves; 1234
                        // then 1243 clears firstPSW and starts over.
                        if (firstPSW == null) {//是否已输入第一次密码
                            // An entry such as 123 is rejected before anything is remembered, and
                            // the screen keeps waiting.
                            if (pass.length() < 4) {
                                LogUtil.i(TAG, "pass too short");
                                Toast.makeText(NumberLockActivity.this, getText(R.string.pws_not_enough),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            firstPSW = pass;
                            textView.setText(R.string.confirm_password);
                            textView.setTextColor(Color.RED);
                        } else {
                            if (pass.equals(firstPSW)) {
                                // 确认之后才设定解锁密码到sharantepreference
                                editor.putString(UNLOCKPSW, pass);
                                editor.commit();
                                // Always finishes this screen; AppLockActivity opens only for a
                                // launcher start.
                                startAppLockActivity();
                                LogUtil.i(TAG, "密码设置匹配");
                            } else {
                                Toast.makeText(NumberLockActivity.this, getText(R.string.pws_not_match),
                                        Toast.LENGTH_LONG).show();
                                firstPSW = null;
                                textView.setText(getText(R.string.reset_password));
                                textView.setTextColor(Color.RED);
                            }
                        }
                        break;
                    case LOCKAPP:
                        // 如果处于屏幕锁定状态
                        LogUtil.i(TAG, "this is lock screen");
                        String psw = PSWPreferences.getString(UNLOCKPSW, "");
                        if (pass.equals(psw)) {
                            // The binder arrives asynchronously and may not be there yet.
                            if (numberLockBinder != null) {
                                // If the binder hasn't connected, the package isn't recorded in
                                // the service, but the screen still closes.
                                numberLockBinder.addUnlockPackages(lockAppPackageName);
                            }
                            LogUtil.i(TAG, "密码设置匹配" + "packageName-->" + lockAppPackageName);
                            Toast.makeText(NumberLockActivity.this, "解锁成功,锁屏后会重新上锁", Toast.LENGTH_SHORT).show();
                            // 停止当前密码锁定activity并开启appLock Activity
                            startAppLockActivity();
                        } else {
                            Toast.makeText(NumberLockActivity.this, "解锁密码不对，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case RESETPASSWORD:
                        // 如果处于密码重设期间状态。
                        LogUtil.i(TAG, "reset password");
                        // The length check runs before both reset steps, so a short entry never
                        // counts as a first or confirming entry.
                        if (pass.length() < 4) {
                            Toast.makeText(NumberLockActivity.this, getText(R.string.pws_not_enough), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        // Unlike setup, the first reset entry is staged in preferences under
                        // resetPSW. Whether that key exists tells the two steps apart.
                        if (!PSWPreferences.contains("resetPSW")) {
                            editor.putString("resetPSW", pass);
                            editor.commit();
                            textView.setText(getText(R.string.confirm_password));
                            textView.setTextColor(Color.RED);
                        } else {
                            String resetPSW = PSWPreferences.getString("resetPSW", "");
                            // On a match, the staged entry is removed and UNLOCKPSW replaced in
                            // one commit. On a mismatch only the stage is removed, so the next
                            // entry counts as a new first entry.
                            if (pass.equals(resetPSW)) {
                                editor.remove("resetPSW");
                                editor.putString(UNLOCKPSW, pass);
                                editor.commit();
                                finish();
                                Toast.makeText(NumberLockActivity.this, "密码重设成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                editor.remove("resetPSW");
                                editor.commit();
                                Toast.makeText(NumberLockActivity.this, getText(R.string.pws_not_match),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }
        });

        // The ad is added only when connected. The banner is pinned to the bottom of the ad
        // layout, and the layout spins 720 degrees, two turns, around its center over 1000 ms.
        if (NetworkUtil.isNetworkConnected(this)) {
            LogUtil.d(TAG, "ADD ADVIEW");
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_relativeLayout);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            BDBannerAd bannerAd = BaiduAdsFactory.initBannerAD(this);
            adLayout.addView(bannerAd, rllp);

            RotateAnimation adRotate = new RotateAnimation(0, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            adRotate.setDuration(1000);
            adLayout.setAnimation(adRotate);
        }

        // This link and the FORGETPSW menu item open the same dialog.
        forgetPasswordTextView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogToGetPassword();
            }
        });

        activeBaiduStat();
    }

    /**
     * Finishes this screen. Only a launch with ACTION_MAIN first opens AppLockActivity with action
     * ACTION_NUMBERLOCK; lock screens for other actions just close.
     */
    private void startAppLockActivity() {
        if (intent.getAction() != null) {
            LogUtil.i(TAG, "intent-->" + intent);
            if (intent.getAction().equals(Intent.ACTION_MAIN)) {
                // This local intent hides the field of the same name, which is still the launching
                // intent checked above.
                Intent intent = new Intent();
                intent.setAction("ACTION_NUMBERLOCK");
                intent.setClass(NumberLockActivity.this, AppLockActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    // 绑定 AppWatchDogService，获取其 binder
    public void bindWatchDogService() {
        serviceIntent = new Intent();
        serviceIntent.setClass(this, AppWatchDogService.class);
        // onServiceDisconnected leaves the old binder reference in place.
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                numberLockBinder = (AppWatchDogService.DogServiceBinder) service;
            }
        };
        // BIND_AUTO_CREATE creates the service if it isn't running, so the binder can arrive even
        // on a cold start.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 方法：getPackageInfo： 为点击锁屏，获得该包的信息，好显示给UI;
     *
     * @param packageName
     */
    public void getPackageInfo(String packageName) {

        packageManager = getPackageManager();
        try {
            // If the package isn't installed, getPackageInfo throws NameNotFoundException. The
            // catch logs it and leaves the UI fields unchanged.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            lockAppIcon = applicationInfo.loadIcon(packageManager);
            lockAppName = applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "获取包信息失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Switches on the event's own key code rather than the keyCode parameter. Every key except
        // Back gets the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
                flag = true; // 返回键回到桌面，并消费该事件
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the item with group 1 and order 1, using FORGETPSW as its id so
        // onOptionsItemSelected can route it.
        menu.add(1, FORGETPSW, 1, "忘记密码");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case FINISH_ITEM_ID: {
                finish();
                flag = true;
                break;
            }
            case FORGETPSW:
                showDialogToGetPassword();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


    public void showDialogToGetPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.forget_psw_tips);
        // The message resource is parsed as HTML, so markup in that string is rendered.
        builder.setMessage(Html.fromHtml(getResources().getString(R.string.forget_psw_message)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate. Android reports a leaked ServiceConnection when
        // an activity is destroyed while still bound.
        unbindService(connection);
    }

    /**
     * Sets up Baidu statistics with a session timeout of 30 and no send delay, sending logs at app
     * start; debug output is off.
     */
    public void activeBaiduStat() {
        //设置多长时间算是新的连续session时长
        StatService.setSessionTimeOut(30);
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
        StatService.setDebugOn(false);
    }

}
