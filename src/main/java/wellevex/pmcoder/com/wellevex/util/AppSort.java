/*
 * Sorts a list of AppInfo in place into a fixed display order. Apps whose package is in the given
 * list come first; within each group non-system apps come before system apps, and then entries are
 * ordered by app name.
 */
package wellevex.pmcoder.com.wellevex.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wellevex.pmcoder.com.wellevex.entity.AppInfo;

public class AppSort {
    public static void sort(List<AppInfo> appInfoList, final List<String> packageNameList) {
        Collections.sort(appInfoList,new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo appInfo1, AppInfo appInfo2) {
                // For example, with packageNameList [b], a locked system app b sorts before an
                // unlocked user app a; each contains call is a linear search of the list.
                if (packageNameList.contains(appInfo1.getPackageName())) {
                    if (packageNameList.contains(appInfo2.getPackageName())) {
                        return sortByIsSystem(appInfo1,appInfo2);
                    } else {
                        return -1;
                    }
                } else if (!packageNameList.contains(appInfo1.getPackageName())){
                    if(packageNameList.contains(appInfo2.getPackageName())) {
                        return 1;
                    } else {
                       return sortByIsSystem(appInfo1,appInfo2);
                    }
                }
                return 0;

            }
        });
    }

    private static int sortByIsSystem(AppInfo appInfo1, AppInfo appInfo2) {
        if (appInfo1.isSystem()) {
            if (appInfo2.isSystem()) {
                // Names compare case-sensitively by UTF-16 code units, so "Clock" sorts before
                // "alarm".
                return appInfo1.getAppName().compareTo(appInfo2.getAppName());
            } else {
                return 1;
            }
        } else if (!appInfo1.isSystem()) {
            if (appInfo2.isSystem()) {
                return -1;
            } else {
                return appInfo1.getAppName().compareTo(appInfo2.getAppName());
            }
        }
        return 0;

    }


}
