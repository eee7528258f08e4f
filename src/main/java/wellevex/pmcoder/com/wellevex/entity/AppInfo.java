/*
 * Holds the details of one installed app in plain fields set and read through accessors: its
 * label, package name, icon, whether it is a system app and whether it is locked. toString prints
 * every field except the icon.
 */
package wellevex.pmcoder.com.wellevex.entity;

import android.graphics.drawable.Drawable;

/**
 * 手机上一个已安装app的信息：名称、包名、图标、是否系统app、是否加锁。
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private Drawable appIcon;
    private boolean isSystem;
    private boolean isLock;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setIsSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    @Override
    public String toString() {
        // Leaves the icon out, so the string stays readable text for logs.
        return "AppInfo{appName=" + appName + ", packageName=" + packageName
                + ", isSystem=" + isSystem + ", isLock=" + isLock + "}";
    }
}
