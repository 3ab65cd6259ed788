/*
 * Reports screen on and off to a ScreenListener. register() subscribes screenReceiver to the
 * screen-on and screen-off broadcasts and immediately calls onScreenOn or onScreenOff for the
 * current state. That state is read through PowerManager.isScreenOn, looked up by reflection.
 * unregister() must follow a register().
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * 屏幕开关监听器
 */
public final class ScreenMonitor {

    // 监听器
    ScreenListener listener;

    private Context context;

    // 屏幕开关广播接收器
    private ScreenReceiver screenReceiver;

    // 判断屏幕是否打开
    private static Method isScreenOnMethod;

    /**
     * If the lookup failed, isScreenOnMethod is null and invoke throws. The catch turns that, and
     * any other failure, into false, so register then reports screen off.
     */
    private static boolean isScreenOn(PowerManager pm) {
        boolean screenOn = false;

        try {
            screenOn = (Boolean) isScreenOnMethod.invoke(pm);
        } catch (Exception e) {
        }

        return screenOn;
    }

    public final void unregister() {
        this.context.unregisterReceiver(this.screenReceiver);
    }

    public final void register(ScreenListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this.screenReceiver, filter);
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(pm)) {
            if (this.listener != null) {
                this.listener.onScreenOn();
            }
        } else if (this.listener != null) {
            this.listener.onScreenOff();
        }

    }

    /**
     * 构造方法
     */
    public ScreenMonitor(Context context) {
        this.context = context;
        this.screenReceiver = new ScreenReceiver(this);
        try {
            // The lookup is stored in a static field shared by all instances and repeated on each
            // construction.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
        }
    }
}
