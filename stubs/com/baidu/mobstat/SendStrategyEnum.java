/*
 * Stand-in for the Baidu Mobile Statistics send strategy (not served by any registry here).
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
