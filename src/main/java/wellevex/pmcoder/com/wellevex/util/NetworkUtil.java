/*
 * Reports whether the device currently has a connected active network, using the connectivity
 * system service.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    /**
     * 判断当前活动网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected rather than as an error.
        return networkInfo != null && networkInfo.isConnected();
    }
}
