/*
 * Sends tagged messages to Android's log at debug, warn or error level while enabled is set. It
 * also appends the bare text, without the tag, through FileLogger when fileLogging is on.
 * debugIfShown follows only Consts.IS_SHOW_LOG.
 */
package com.syvodor.push.tool;

import android.util.Log;

/**
 * 日志工具类
 */
public final class Logger {

    private static boolean enabled = true;
    private static boolean fileLogging = false;// 本地日志开关

    /**
     * 普通信息打印
     */
    public static void info(String str, String stuff) {
        if (enabled) {
            Log.d(str, stuff);
        }
        if (fileLogging) {
            FileLogger.appendLog(stuff);
        }
    }

    public static void warn(String str, String stuff) {
        if (enabled) {
            Log.w(str, stuff);
        }
        if (fileLogging) {
            FileLogger.appendLog(stuff);
        }
    }

    public static void debugIfShown(String str, String stuff) {
        if (Consts.IS_SHOW_LOG) {
            Log.d(str, stuff);
        }
    }

    public static void error(String str, String stuff) {
        if (enabled) {
            Log.e(str, stuff);
        }
        if (fileLogging) {
            FileLogger.appendLog(stuff);
        }
    }

    public static void disable(boolean isForce) {
        // The isForce argument is ignored. This stops only logcat output; file logging is
        // unaffected.
        enabled = false;
    }

}
