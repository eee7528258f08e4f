/*
 * Reads installed applications from the PackageManager and turns them into AppInfo entries with
 * icon, label, package name and a system flag. getAppInfoList builds the full list and leaves out
 * this app's own package. getAppInfoFromPkg builds one entry for a single package. isSystem
 * supplies the system flag for the list.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import wellevex.pmcoder.com.wellevex.entity.AppInfo;

/**
 * 用来获取当前手机内部app信息的实现类，通过传入的context来获取getsPackageManger
 */

public class AppInfoProvider {


    public static final String TAG = "AppInfoProvider";
    private Context context;
    private PackageManager packageManager;
    private List<AppInfo> appInfoList;
    private static final String TAG2 = "AppInfoProvider2"; 

    public AppInfoProvider(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }
    public List<AppInfo> getAppInfoList() {
        appInfoList = new ArrayList<>();
        // GET_UNINSTALLED_PACKAGES also returns applications that were removed but kept their data
        // directories; a new list is built on each call and stored in appInfoList.
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo applicationInfo: applicationInfos) {
            AppInfo appInfo = new AppInfo();
            //获取package图标
            appInfo.setAppIcon(applicationInfo.loadIcon(packageManager));
            //获取包名
            appInfo.setPackageName(applicationInfo.packageName);
            //获取app名
            appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
            //获取是否为系统app
            appInfo.setIsSystem(isSystem(applicationInfo));
            // This app's own package is left out so that it never appears in the list.
            if (!applicationInfo.packageName.equals("wellevex.pmcoder.com.wellevex")) {
                appInfoList.add(appInfo);
            }
        }
        return appInfoList;
    }

    /**
     * 通过getFlags 标示符判断是否为系统应用
     * @param applicationInfo 需要判断的appinfo
     * @return 返回bool 值
     */
    public boolean isSystem(ApplicationInfo applicationInfo) {
        // Only apps that have FLAG_SYSTEM and have not been updated count as system; an updated
        // system app with both flags set returns false, as does any app without FLAG_SYSTEM.
        boolean isSystem = true;
        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            isSystem = false;
        } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            isSystem = false;
        }
        return isSystem;
    }

    /**
     * 通过包名name和packagemanager获取app信息，用于单个app更新
     * @param packageName 包名 name
     * @return appinfo
     */
    public AppInfo getAppInfoFromPkg(String packageName) {
        AppInfo appInfo = new AppInfo();
        try {
            // Throws NameNotFoundException for an unknown package, which the catch below handles.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appInfo.setAppIcon(applicationInfo.loadIcon(packageManager));
            appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
            appInfo.setPackageName(packageName);
            // A single loaded app starts unlocked.
            appInfo.setIsLock(false);
            LogUtil.i(TAG,appInfo.toString());
            return appInfo;
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.e(TAG,"getPackage failed");
            // Failure still returns a non-null AppInfo, which lacks the name, icon and package if
            // the lookup itself threw.
            return appInfo;
        }
    }
}
