/*
 * Runs a background service that keeps apps from a stored lock list behind a number-lock screen.
 * onCreate loads the locked package names through AppLockPkgDAO and registers ScreenOnReceiver for
 * screen-off. onStartCommand starts a polling thread that every 400 ms asks getTopTaskPkg for the
 * foreground package and opens NumberLockActivity when that package is locked and not yet
 * unlocked. Bound clients use DogServiceBinder to mark packages unlocked or reload the lock list,
 * and a USER_PRESENT start command clears the unlocked set. The volatile isListener flag is shared
 * with the thread: once it is false the loop ends after its current pass.
 */
package wellevex.pmcoder.com.wellevex.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import wellevex.pmcoder.com.wellevex.NumberLockActivity;
import wellevex.pmcoder.com.wellevex.util.AppLockPkgDAO;
import wellevex.pmcoder.com.wellevex.util.LogUtil;

public class AppWatchDogService extends Service {

    public static final String LOCK_ACTIVITY_NAME = "wellevex.pmcoder.com.wellevex.NumberLockActivity";
    private static final String TAG = "AppWatchDogService";
    private DogServiceBinder myBinder;
    private List<String> appPkgsList;
    private ScreenOnReceiver screenOnReceiver;
    private AppLockPkgDAO appLockPkgDAO;
    /**
     * Loop condition for the polling thread; volatile so that a change made on the main thread in
     * onStartCommand or onDestroy is seen at the thread's next check.
     */
    private volatile boolean isListener = true;
    /**
     * Packages unlocked since the last USER_PRESENT command; the polling thread skips them even
     * though they are in the lock list.
     */
    private List<String> unlockPkgList = null;
    private Thread listenerThread;

    @Override
    public void onCreate() {
        appLockPkgDAO = new AppLockPkgDAO(this);
        // Snapshot of the locked packages; later database changes reach the service only through
        // DogServiceBinder.updatePkgList.
        appPkgsList = appLockPkgDAO.getAllPkgsName();
        // Shared by the binder on the main thread and the polling thread.
        unlockPkgList = Collections.synchronizedList(new ArrayList<String>());
        LogUtil.i(TAG, "---service start--");
        myBinder = new DogServiceBinder();
        //注册监听屏幕关闭的广播
        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts go to ScreenOnReceiver, which stops this service; the receiver is
        // unregistered in onDestroy.
        registerReceiver(screenOnReceiver, intentFilter);
        super.onCreate();
    }

    /**
     * 获取最前台的活动app的包名
     *
     * @return 返回包名
     */
    public String getTopTaskPkg() {
        String pkgName = null;
        // From Lollipop on, the foreground app is inferred from usage statistics instead of from
        // the task list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long ts = System.currentTimeMillis();
            //获取ts 时间间隔的使用统计info,貌似是需要权限的
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 1000 * 10, ts);
            if (usageStatsList != null) {
                // Keyed by last-used time so that lastKey gives the most recently used package,
                // e.g. entries used at ts-3000 and ts-500 yield the second; of two entries with
                // the same timestamp, the one put last is kept.
                SortedMap<Long, UsageStats> treeMap = new TreeMap<>();
                for (UsageStats usageStats : usageStatsList) {
                    treeMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                // If nothing was used in the last 10 seconds the map is empty and null is
                // returned.
                if (!treeMap.isEmpty()) {
                    pkgName = treeMap.get(treeMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested; the package of its top activity is taken as the
            // foreground app.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            pkgName = componentName.getPackageName();
        }
        return pkgName;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start command starts the polling thread only when none is running, before the action
        // below is read.
        if (listenerThread == null || !listenerThread.isAlive()) {
            listenerThread = new Thread(new APPSTARTlISTENNER());
            listenerThread.start();
        }
        //接受以该服务方式启动的命令
        if (intent != null && intent.getAction() != null)
            switch (intent.getAction()) {
                // Screen off sets the flag that ends the polling loop.
                case Intent.ACTION_SCREEN_OFF:
                    isListener = false;
                    break;
                // USER_PRESENT re-enables polling and clears every unlocked package, so locked
                // apps ask for the code again.
                case Intent.ACTION_USER_PRESENT:
                    isListener = true;
                    myBinder.removeAllUnlockPackages();
                    break;
                default:
                    break;
            }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Lets the polling thread leave its loop after its current sleep; the thread is not
        // interrupted.
        isListener = false;
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder created in onCreate.
        return myBinder;
    }

    /**
     * 获得当前app的栈顶activity名字
     *
     * @return 返回包名+activity名
     */
    public String getSelfActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the first entry of the running task list and returns the fully qualified
        // class name of its top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        String activityName = runningTaskInfo.topActivity.getClassName();
        LogUtil.i(TAG, "self acitivity ---" + activityName);
        return activityName;
    }

    /**
     * Polling body run on listenerThread: each pass reads the foreground package, may start the
     * lock screen, then sleeps 400 ms, so a locked app is caught within about that interval plus
     * the lookup time.
     */
    public class APPSTARTlISTENNER implements Runnable {


        @Override
        public void run() {
            while (isListener) {
                //通过栈信息判断当前运行任务中栈顶的活动
                String pkgName = getTopTaskPkg();
                LogUtil.i(TAG, "TOP package-->" + pkgName);
                //在appPkgList 中且尚未解锁的app将弹出数字密码界面
                if (appPkgsList.contains(pkgName) && !unlockPkgList.contains(pkgName)) {
                    LogUtil.i(TAG, "size" + appPkgsList.size());
                    Intent intent = new Intent(AppWatchDogService.this, NumberLockActivity.class);
                    // NEW_TASK is needed to start an activity from a Service context; the action
                    // and the extras pass the package name and the RunApp value to
                    // NumberLockActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("RunApp", 101);
                    intent.putExtra("packageName", pkgName);
                    intent.setAction("COM_LOCKAPP");
                    startActivity(intent);
                }
                try {
                    // An interrupt ends the sleep early, is printed, and the loop continues while
                    // isListener holds.
                    Thread.sleep(400);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 用来获取听服务binder对象的需要实现的子类
     */
    public class DogServiceBinder extends Binder {

        /**
         * 添加解锁的package
         *
         * @param pkgName 需要添加的app包名
         */
        public void addUnlockPackages(String pkgName) {
            // Duplicates are allowed; removeUnlockPackages drops only the first occurrence per
            // call.
            unlockPkgList.add(pkgName);
        }

        public void removeUnlockPackages(String pkgName) {
            unlockPkgList.remove(pkgName);
        }

        public void removeAllUnlockPackages() {
            if (unlockPkgList != null) {
                unlockPkgList.clear();
            }
        }

        /**
         * 通过获得binder更据服务读取存储的数据更新app包名list
         */
        public void updatePkgList() {
            // Replaces the field with a freshly loaded list rather than editing the current one;
            // call it after the lock table changes.
            appPkgsList = appLockPkgDAO.getAllPkgsName();
        }
    }
}
