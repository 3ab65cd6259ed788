/*
 * Schedules a repeating wake-up broadcast to CheckConnectRecevier and registers a receiver for
 * connectivity changes. Static fields hold the interval, the counters and the single alarm and
 * receiver, so every instance shares them. startAlarm schedules only when no alarm exists.
 * stopCheck cancels the alarm and clears it, so a later startAlarm can schedule again with the
 * current intervalMillis.
 */
package com.syvodor.push.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.syvodor.push.bean.RegistBroastBean;
import com.syvodor.push.receiver.CheckConnectRecevier;
import com.syvodor.push.receiver.NetworkReceiver;
import com.syvodor.push.service.PushService;

/**
 * 连接的监听
 * <p>
 * 使用BR进行网络状态的监听。
 *
 */
public final class ConnectCheckManager {
    public static boolean received = false;

    /**
     * Read only when startAlarm schedules. A change takes effect after stopCheck and a new
     * startAlarm.
     */
    public static long intervalMillis = 120000L; // 心跳间隔
    public static int level = 1;
    public static int failCount = 0;

    private static PendingIntent alarmIntent; // 广播
    private static AlarmManager alarmManager; // 定时器
    private static NetworkReceiver networkReceiver; // 网络监听

    private NetworkListener listener = null;

    /**
     * Restores the counters and interval to their starting values. It leaves any scheduled alarm
     * running.
     */
    public static void reset() {
        received = false;
        intervalMillis = 120000L;
        level = 1;
        failCount = 0;
    }

    /**
     * 初始化定时器
     */
    public static void startAlarm(PushService pushService) {
        // Guards against scheduling twice. alarmManager is non-null exactly while an alarm set
        // here is active.
        if (alarmManager == null) {
            Intent intent = new Intent(pushService, CheckConnectRecevier.class);
            intent.setAction("repeating");
            ConnectCheckManager.alarmIntent = PendingIntent.getBroadcast(pushService, 0, intent, 0);
            // 开始传入的时间
            long triggerTime = SystemClock.elapsedRealtime();
            Logger.error("Log", "当前心跳频率------82----->" + ConnectCheckManager.intervalMillis);
            // 从现在开始，每隔intervalMillis发送一次广播
            ConnectCheckManager.alarmManager = (AlarmManager) pushService.getSystemService(Context.ALARM_SERVICE);
            // The first broadcast fires at once because the trigger is the current elapsed time.
            // ELAPSED_REALTIME_WAKEUP wakes the device for each repeat.
            ConnectCheckManager.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                    ConnectCheckManager.intervalMillis, ConnectCheckManager.alarmIntent);
        }
    }

    public ConnectCheckManager(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化网络监听
     * @param context
     */
    public final void registerNetworkReceiver(Context context) {
        try {
            // One receiver is shared by all instances. It keeps the listener of the instance that
            // first created it.
            if (ConnectCheckManager.networkReceiver == null) {
                ConnectCheckManager.networkReceiver = new NetworkReceiver(this.listener);
            }
            Tool.registReceiver(new RegistBroastBean(context, networkReceiver,
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopCheck(Context context, boolean flag) {
        Logger.warn("Log", "ConnectCheckManager------------91--------关闭心跳第一步------>");
        if (ConnectCheckManager.alarmManager != null && ConnectCheckManager.alarmIntent != null) {
            Logger.warn("Log", "ConnectCheckManager------------93--------关闭心跳第二步------>");
            ConnectCheckManager.alarmManager.cancel(ConnectCheckManager.alarmIntent);
            // alarmIntent is kept, but startAlarm replaces it before the next scheduling.
            ConnectCheckManager.alarmManager = null;
        }
        try {
            if (flag && ConnectCheckManager.networkReceiver != null) { // 是否同时取消网络监听
                Logger.warn("Log", "ConnectCheckManager------------------83------取消注册网络广播--------->");
                this.registerNetworkReceiver(context);
                // An unregister failure is caught below, and networkReceiver then stays set.
                context.unregisterReceiver(ConnectCheckManager.networkReceiver);
                ConnectCheckManager.networkReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
