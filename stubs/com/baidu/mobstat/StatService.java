/*
 * Stand-in for Baidu Mobile Statistics (not served by any registry here). The settings are kept;
 * nothing is collected or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    static int sessionTimeOut;
    static int on;
    static int logSenderDelayed;
    static SendStrategyEnum sendStrategy;
    static int sendInterval;
    static boolean debugOn;

    public static void setSessionTimeOut(int seconds) {
        sessionTimeOut = seconds;
    }

    public static void setOn(Context context, int flags) {
        on = flags;
    }

    public static void setLogSenderDelayed(int seconds) {
        logSenderDelayed = seconds;
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
        sendStrategy = strategy;
        sendInterval = interval;
    }

    public static void setDebugOn(boolean debug) {
        debugOn = debug;
    }
}
