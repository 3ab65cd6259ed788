/*
 * Ties mobile-data switching to screen state. start() registers a ScreenMonitor with a
 * ScreenStateHandler built on this controller, but only when the app's manifest requests
 * CHANGE_NETWORK_STATE; stop() unregisters it. The static setMobileDataEnabled reaches the
 * connectivity service behind ConnectivityManager by reflection and calls its setMobileDataEnabled
 * with the given flag. The handler, the dataEnabled flag, the two Runnables and context are
 * package-visible, so the helper classes built with this controller can reach them. context comes
 * from the constructor and must be set before start().
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 根据屏幕状态，通过反射改变移动数据开关
 */
public final class GprsController {
    Handler handler = new Handler();
    // GPRS状态
    boolean dataEnabled;

    private ScreenMonitor screenMonitor;

    Runnable screenOffTask = new GprsOpenTask(this);

    Runnable screenOnTask = new GprsCloseTask(this);

    // 通过反射调用ConnectivityManager内部服务的setMobileDataEnabled
    static void setMobileDataEnabled(GprsController controller, boolean enabled) {
        Logger.error("Log", "GPRSControler------------>122-----强制打开网络开关-->");
        ConnectivityManager connectivityManager = (ConnectivityManager) controller.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reads the private mService field of the runtime ConnectivityManager class, which is
            // why setAccessible is needed. Every reflective failure is only printed, so a device
            // without this field or method returns normally with mobile data unchanged.
            Field serviceField = Class.forName(connectivityManager.getClass().getName())
                    .getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object connectivityService = serviceField.get(connectivityManager);
            Method setMethod = Class.forName(connectivityService.getClass().getName())
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMethod.setAccessible(true);
            setMethod.invoke(connectivityService, enabled);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null permission array or any other error makes this return false.
     */
    private boolean hasChangeNetworkPermission() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            for (String permission : permissions) {
                if ("android.permission.CHANGE_NETWORK_STATE".equals(permission)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void stop() {
        // Nulling the monitor means a second stop() does nothing, instead of unregistering the
        // receiver again.
        if (this.screenMonitor != null) {
            this.screenMonitor.unregister();
            this.screenMonitor = null;
        }
    }

    public final void start() {
        if (this.hasChangeNetworkPermission()) {
            this.screenMonitor = new ScreenMonitor(this.context);
            // register reports the current screen state to the handler at once, so the handler
            // acts without waiting for the next screen broadcast.
            this.screenMonitor.register(new ScreenStateHandler(this));
        }
    }

    /**
     * 构造方法
     */
    Context context;

    public GprsController(Context context) {
        this.context = context;
    }

}
