/*
 * Owns the native Client socket of the push service and drives its lifecycle. connect() and
 * reconnect(false) run connectTask on a new thread. doConnect opens the socket, reads a version
 * marker from the server reply, broadcasts the version and the connect result, and on success
 * starts a MessageListener and sends the login frame. On failure the socket is dropped. If
 * auto-reconnect is on and a network exists, a one-shot RTC_WAKEUP alarm then broadcasts the
 * "reconnect" action that reconnectReceiver is registered for. Outgoing commands are wrapped as
 * <r><c>command</c><o>payload</o></r> and sent by TcpSendThread. The static networkMonitor and
 * reconnectCount are shared by all instances.
 */
package com.syvodor.push.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvodor.push.bean.ReceiverPayload;
import com.syvodor.push.bean.RegistBroastBean;
import com.syvodor.push.service.PushService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

public final class PushClient implements NetworkListener {

    /**
     * scheduleReconnect sets a new alarm only while this field is null.
     */
    AlarmManager alarmManager;
    PendingIntent reconnectIntent;
    Client client;
    /**
     * Holds the server reply from LPTcpConnect with any version marker removed. "NULL" means the
     * connect failed; any other value is appended to the login string.
     */
    String connectResult;
    /**
     * Maps package name to appkey. It is filled after a successful connect and cleared by
     * MessageListener on logout.
     */
    HashMap appKeyMap = new HashMap();
    // 连接标示
    boolean closed;
    MessageListener messageListener;
    PushService service;
    /**
     * 网络及空闲监听
     */
    public static ConnectCheckManager networkMonitor;
    // 重连次数
    public static int reconnectCount = 1;
    // 标签
    String startTag = "<r>";
    /**
     * startTag and endTag delimit every frame. MessageListener uses them to join and split
     * incoming data, and the format string in sendToServer uses the same literal <r> tags.
     */
    String endTag = "</r>";
    // 消息拼包缓冲区
    StringBuffer buffer = new StringBuffer();
    // 无效数据

    String waitFlag = "wait";
    // 重连延迟（秒）
    private int reconnectDelay ;

    Runnable connectTask = new ReconnectTask(this);

    Runnable loginCheckTask = new LoginCheckTask(this);

    /**
     * Registered by registerReconnectReceiver for the "reconnect" action, which the alarm from
     * scheduleReconnect broadcasts.
     */
    private BroadcastReceiver reconnectReceiver = new ReconnectReceiver(this);

    // 静态方法

    public static ConnectCheckManager getNetworkMonitor() {
        return networkMonitor;
    }

    public PushClient(PushService socketService) {
        this.service = socketService;
        Client.loadNativeLib();
        this.client = new Client();

    }

    // 连接服务器并发送登录数据
    static void doConnect(PushClient pushClient) {
        boolean connected = false;
        // Reset before each attempt, so a login result from an earlier attempt does not carry into
        // this one.
        Consts.IS_LOGIN_SUCCESS = false;
        Logger.warn("Log", "PushClient------------257----doConnect()----线程的启动------>");
        Bundle data = new Bundle();
        data.putString("key", Consts.MESSAGE_KEY_CONNECT);
        try {
            String appKey = Tool.getMetaDataByKey(pushClient.service, "appkey");
            String imei = Tool.getIMEI(pushClient.service);
            // With appkey "K" and IMEI "I" this yields "K-I,", then SPERADER_ID, a comma and
            // VERSION_CODE.
            String connectInfo = appKey + "-" + imei + "," + Generalize.SPERADER_ID + "," + Consts.VERSION_CODE;
            Logger.info("Log", "-------------》" + connectInfo);
            if (pushClient.client == null) {
                pushClient.client = new Client();
            }
            Logger.info("Log", "PushClinet----------300--开始调用C层LOG----------------->");
            pushClient.client.LPTcpCloseConnect();
            pushClient.connectResult = pushClient.client.LPTcpConnect(connectInfo);
            Logger.warn("Log", "PushClinet---------300----->" + pushClient.connectResult);
            int version;
            // A reply containing &ndsp10000&ndsp gives VERSION_LATEST, 10001 gives
            // VERSION_OLD_PERMIT, 10002 gives VERSION_OLD_REFUSE, and no marker gives 0. The
            // marker is cut out, so "abc&ndsp10001&ndsp" leaves connectResult "abc" with
            // VERSION_OLD_PERMIT.
            if (pushClient.connectResult.indexOf("&ndsp10000&ndsp") != -1) {
                pushClient.connectResult = pushClient.connectResult.replace("&ndsp10000&ndsp", "");
                version = Consts.VERSION_LATEST;
            } else if (pushClient.connectResult.indexOf("&ndsp10001&ndsp") != -1) {
                pushClient.connectResult = pushClient.connectResult.replace("&ndsp10001&ndsp", "");
                version = Consts.VERSION_OLD_PERMIT;
            } else if (pushClient.connectResult.indexOf("&ndsp10002&ndsp") != -1) {
                pushClient.connectResult = pushClient.connectResult.replace("&ndsp10002&ndsp", "");
                version = Consts.VERSION_OLD_REFUSE;
            } else {
                version = 0;
            }
            Logger.error("Log", "version-------------->" + version);
            if (version == Consts.VERSION_OLD_REFUSE) {
                Logger.debugIfShown("Service", "[PushService] 版本不可用，请下载最新的版本");
            }
            String versionAppKey = Tool.getMetaDataByKey(pushClient.service, "appkey");
            Bundle versionData = new Bundle();
            versionData.putString("key", Consts.ACTION_RECEIVER_VERSION);
            versionData.putInt("value", version);
            // The version broadcast goes out before the refuse check, so apps learn the version
            // even when the connect is abandoned.
            pushClient.sendBundle(versionData, versionAppKey);
            // Version 10002 closes the connection and aborts here, after the version broadcast. No
            // connect-result broadcast and no retry follow.
            if (version == Consts.VERSION_OLD_REFUSE) {
                pushClient.client.LPTcpCloseConnect();
                return;
            }
            // Only the literal "NULL" counts as failure. Any other reply, even an empty one, is
            // treated as connected.
            if (!pushClient.connectResult.equals("NULL")) {
                connected = true;
            }
            Logger.warn("Log", "Pushclient-----------291---->" + connected);
            if (connected) {
                Logger.warn("Log", "PushClient-----------293------->");
                Logger.debugIfShown("Service", "[PushService] Connect Successed...");
                data.putInt("value", 1);
                String currentAppKey = Tool.getMetaDataByKey(pushClient.service, "appkey");
                String packageName = pushClient.service.getPackageName();
                pushClient.appKeyMap.put(packageName, currentAppKey);
                pushClient.messageListener = new MessageListener(pushClient, pushClient.client);
                pushClient.messageListener.start();
                // For example, "K-I-com.pkg,abc" is URL-encoded as UTF-8 and sent with command
                // "l". loginCheckTask then starts on its own thread.
                String loginString = Tool.getMetaDataByKey(pushClient.service, "appkey") + "-"
                        + Tool.getIMEI(pushClient.service) + "-" + pushClient.service.getPackageName() + ","
                        + pushClient.connectResult;
                Logger.warn("Log", "登录发送到服务端字符串------------->" + loginString);
                try {
                    loginString = URLEncoder.encode(loginString, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pushClient.sendToServer("l", loginString);
                new Thread(pushClient.loginCheckTask).start();
            } else {
                data.putInt("value", 0);
                Logger.debugIfShown("Service", "[PushService] Connect Failed...");
            }
        } catch (Exception e) {
            Logger.debugIfShown("Service", "[PushService] Connect Failed...");
            data.putInt("value", 0);
            e.printStackTrace();
        } finally {
            Logger.error("Log", "PushClient-------------finally-----337------->");
            // The finally block also runs on the refuse return above, so IS_RECONNECTING is set
            // after every attempt.
            Consts.IS_RECONNECTING = true;
        }
        // Reached only when the version was not refused. value is 1 on success, and 0 on failure
        // or exception.
        pushClient.sendBundle(data, Consts.getACTION_RECEIVER_KEY(pushClient.service));
        pushClient.service.onConnectFinished(100);
        if (data.getInt("value") == 0) {
            if (pushClient.client != null) {
                pushClient.client.LPTcpCloseConnect();
                pushClient.client = null;
            }
            if (!Consts.isReAutoConnect) {
                Logger.warn("Log", "不自动重连");
            } else {
                Logger.warn("Log", "自动重连");
                Logger.debugIfShown("Service", "[PushService] 正在进行重连.....");
                if (Tool.NetworkDetector(pushClient.service)) {
                    // The delay uses reconnectCount before the increment. The first failure waits
                    // 10 s, the next 20 s, and so on, capped at 120 s from the twelfth onward.
                    pushClient.scheduleReconnect(true);
                    reconnectCount++;
                }
            }
        }
    }

    public final void disconnect() {
        Logger.error("Log", "PushClient--------286---disconnect()----关闭连接-->");
        // With closed false, a later drop seen by MessageListener does not send the logout
        // broadcast or clear the monitor and key map.
        closed = false;
        try {
            if (client != null) {
                Logger.error("Log", "PushClient--------289---disconnect()-----socket通道关闭------->");
                client.LPTcpCloseConnect();
                client = null;
            }
            closeListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 连接push服务器
    public final void connect() {
        Logger.error("Log", "PushClient----------237----connect()------>");
        // 判断网络
        boolean networkValid = Tool.NetworkDetector(this.service);
        if (!networkValid) {
            Logger.debugIfShown("Service", "[PushService] 网络异常,请检查网络...");
        }
        if (networkValid) {
            while (!networkValid) {
                networkValid = Tool.NetworkDetector(this.service);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.error("Log", "PushClient----------247----网络状态------>" + networkValid);
            new Thread(connectTask).start();
        }
    }

    // 按重连次数调度重连
    static void scheduleRetry(PushClient pushClient, boolean byCount) {
        // Always uses the count-based delay, whatever byCount is.
        pushClient.scheduleReconnect(true);
    }

    // 调度重连
    private void scheduleReconnect(boolean byCount) {
        // With byCount false, the delay is a whole number from 1 to 10 s; for example,
        // Math.random() 0.57 gives 1 + 5.7, truncated to 6. With byCount true it is reconnectCount
        // * 10, capped at 120.
        int time = 0;
        if (!byCount) {
            double delay = 1 + Math.random() * 10;
            reconnectDelay = (int) delay;
            Logger.warn("Log", "PushCLient----------388-----随机数是---->" + reconnectDelay);
        } else {
            time = reconnectCount * 10;
            if (time > 120) {
                time = 120;
            }
            reconnectDelay = time;
            Logger.info("Log", "PushClient----------391----时间是------>" + reconnectDelay);
        }
        // The alarm fires once, at now plus reconnectDelay seconds. It uses request code 1 and
        // action "reconnect", and RTC_WAKEUP lets it wake the device.
        if (alarmManager == null) {
            Intent intent = new Intent();
            intent.setAction("reconnect");
            reconnectIntent = PendingIntent.getBroadcast(service, 1,
                    intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, reconnectDelay);
            alarmManager = (AlarmManager) service
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar
                    .getTimeInMillis(), reconnectIntent);
        }
    }

    // 开启函数
    public final void startMonitoring() {
        // 判断是否空闲--开启网络监听
        if (networkMonitor == null) {
            // The heartbeat alarm starts only when PNBean.isMain() is true. The network receiver is
            // registered in both branches.
            networkMonitor = new ConnectCheckManager(this);
            // Without PNBean no heartbeat alarm is started, only the network receiver.
            if (Consts.PNBean != null) {
                Logger.error("Log", "PushClient--------判断主副------141------------>"
                        + Consts.PNBean.isMain());
                if (Consts.PNBean.isMain()) {
                    Logger.error("Log",
                            "PushClient-------------143-----------开启心跳------->");
                    ConnectCheckManager.startAlarm(service);
                }
            }
            Logger.error("Log", "PushClient-------------147---------开启网络监听-->");
            networkMonitor.registerNetworkReceiver(service);
        } else {
            if (Consts.PNBean != null) {
                Logger.error("Log", "PushClient-------判断主副-------151------------>"
                        + Consts.PNBean.isMain());
                if (Consts.PNBean.isMain()) {
                    Logger.error("Log",
                            "PushClient-------------153--------开启心跳------>");
                    ConnectCheckManager.startAlarm(service);
                }
            }
            Logger.warn("Log", "PushClient-----------157----------开启网络监听-------->");
            networkMonitor.registerNetworkReceiver(service);
        }
    }

    public final void notifyConnected(String appKey) {
        Logger.error("Log", "PushClient------------457-----推送端告诉前台，推送服务已经连接-------->");
        Bundle data = new Bundle();
        data.putString("key", Consts.MESSAGE_KEY_PUSHSTATECHANGED);
        data.putInt("value", Consts.PUSH_CONNECTSTATE_CONNECTING);
        // Builds the action by always adding the package prefix to appKey. notifyDisconnected does
        // the same with PUSH_CONNECTSTATE_DISCONNECT.
        Tool.sendBroast(new ReceiverPayload(service, data,
                "com.syvodor.push.message." + appKey));
    }

    public final void notifyDisconnected(String appKey) {
        Logger.error("Log", "PushClient--------447-----推送端，告诉前台推送服务已经断开--------->");
        Bundle data = new Bundle();
        data.putString("key", Consts.MESSAGE_KEY_PUSHSTATECHANGED);
        data.putInt("value", Consts.PUSH_CONNECTSTATE_DISCONNECT);
        Tool.sendBroast(new ReceiverPayload(service, data, "com.syvodor.push.message." + appKey));
    }

    /**
     * 注册动作广播监听
     */
    public final void registerReconnectReceiver() {
        Logger.info("Log", "PushClient-------注册重连广播---------361------>");
        // The reconnect alarm only has an effect if this receiver is registered before the alarm
        // fires.
        Tool.registReceiver(new RegistBroastBean(service, reconnectReceiver,
                "reconnect"));
    }

    /**
     * 注销动作广播监听
     */
    public final void unregisterReconnectReceiver() {
        if (service != null) {
            // registerReconnectReceiver must have run first, since unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            service.unregisterReceiver(reconnectReceiver);
        }
    }

    public final void closeListener() {
        Logger.error("Log", "PushClient---------385-----执行-----close()--->");
        Logger.error(
                "Log",
                "PushClient-----close()--------443----关闭消息接收器第一步,判断接收器对象是否为null------>");
        if (this.messageListener != null) {
            Logger.error("Log",
                    "PushClient-----close()-----445-------关闭消息接收器第二部------->");
            // stop clears the listener's running flag and client. The receive thread leaves its
            // loop once a pending receive returns.
            this.messageListener.stop();
            this.messageListener = null;
        }
    }

    public final void broadcastBundle(Bundle data, String appKey) {
        // Uses appKey as the action as given, without the prefix that sendBundle adds.
        Tool.sendBroast(new ReceiverPayload(service, data, appKey));
    }

    /**
     * 发送设备ID给服务器
     */
    public final void sendDeviceId(String deviceId) {
        String imei = Tool.getIMEI(service);
        sendToServer("olo", deviceId + "-" + imei);
    }

    /**
     * 发送别名数据给服务器
     */
    public final void sendAlias(String alias) {
        sendToServer("alias", alias);
    }

    /**
     * 发送绑定信息
     */
    public final void sendBind(String content) {
        sendToServer("b", content);
    }

    /**
     * 发送广播，action缺少前缀时补全
     */
    public final void sendBundle(Bundle data, String action) {
        // "abc" becomes "com.syvodor.push.message.abc". An action that already contains the prefix
        // is left unchanged.
        if (action.indexOf("com.syvodor.push.message.") == -1) {
            action = "com.syvodor.push.message." + action;
        }
        Tool.sendBroast(new ReceiverPayload(service, data, action));
    }

    /**
     * 发送心跳给服务器
     */
    public final void sendHeartbeat() {
        sendToServer("bh", "");
    }

    /**
     * 发送数据
     */
    private void sendToServer(String command, String payload) {
        Logger.error("Log", "PushClient-------向服务器返回数据---369------->" + payload);
        // sendAlias("a1") yields "<r><c>alias</c><o>a1</o></r>". Without a client the frame is
        // dropped silently; otherwise each frame gets its own TcpSendThread.
        String sendString = String.format("<r><c>%s</c><o>%s</o></r>", command, payload);
        if (this.client != null) {
            new TcpSendThread(this, sendString).start();
        }
    }

    /**
     * 发送信号
     */
    public final void sendPing() {
        sendToServer("ch", "");
    }

    public final boolean isConnected() {
        // An LPTcpSelect result of -1 counts as a dead connection; any other value counts as
        // connected.
        return (this.client != null)
                && (this.client.LPTcpSelect() != -1);
    }

    public final Service getService() {
        return this.service;
    }

    /**
     * A network that comes back is checked with a ping while connected, or reconnected to.
     */
    public final void onNetworkChanged(boolean available) {
        if (available) {
            if (isConnected()) {
                new ConnectionChecker().startDelayedCheck();
            } else {
                reconnect(false);
            }
        }
    }

    /**
     * With delayed true, the reconnect is delayed by a random alarm; otherwise it connects
     * immediately on a new thread. Nothing happens without a network.
     */
    public final void reconnect(boolean delayed) {
        boolean networkValid = Tool.NetworkDetector(this.service);
        if (!networkValid) {
            Logger.debugIfShown("Service", "[PushService] 网络异常,请检查网络...");
        }
        if (networkValid) {
            if (delayed) {
                Logger.error("Log", "PushClient----------261---------->");
                scheduleReconnect(false);
            } else {
                Logger.error("Log", "PushClient----------264---------->");
                new Thread(connectTask).start();
            }
        }

    }
}
