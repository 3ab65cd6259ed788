/*
 * Runs a blocking receive loop on its own thread. start() sets running and launches the thread,
 * and each LPTcpRecv result is trimmed and passed to onMessage, which subclasses override. A reply
 * of "Error", or a blank one, calls onMessage(null) once and ends the loop. Other exceptions are
 * printed and the loop continues. stop() clears running and client, and both are volatile so the
 * loop thread sees the change.
 */
package com.syvodor.push.tool;

import com.syvodor.push.service.PushService;

/**
 * 服务器返回消息接收器
 */

public class RecvListener implements Runnable {
    private volatile Client client;

    private volatile boolean running;

    /**
     * 自身实现run()方法
     */
    @Override
    public void run() {
        while (running) {
            try {
                Client client = this.client;
                // stop() nulls the client, so this path also runs after a stop that comes after the
                // loop's check, and asks the shared PushService client to reconnect.
                if (client == null) {
                    Logger.warn("Log",
                            "PushRecListener--------------41----client==null了-------->");
                    running = false;
                    PushService.socketClient.reconnect(false);
                    break;
                }

                String message = client.LPTcpRecv();
                Logger.error("Log", "PushRecListener---------34------服务器返回的数据--------->"
                        + message);
                // "Error" is compared before trimming, so " Error " is passed on as the message
                // "Error".
                if (message.equals("Error") || message.trim().length() <= 0) {
                    onMessage(null);
                    break;
                } else {
                    onMessage(message.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 初始化TcpClient
    public RecvListener(Client pushClient) {
        this.client = pushClient;
    }


    /**
     * 开启接收线程
     * running是线程的标记，可以用于线程的中断。start()和stop()方法实现对线程的启动和中断
     */
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    /**
     * 停止接收线程，释放客户端引用
     */
    public final void stop() {
        this.running = false;
        this.client = null;
    }

    /**
     * 处理服务器消息数据回调方法
     */
    public void onMessage(String message) {
    }
}
