/*
 * Handles each text chunk that the RecvListener loop reads for a PushClient. A null, blank or
 * "null" chunk means the socket has dropped: the native client is closed, each known app key is
 * told the push service disconnected, and the listener is stopped. If the client's closed flag is
 * also set, a logout broadcast follows and the network monitor and key map are cleared. Any other
 * chunk is collected in the client's buffer until a frame ending with the end tag arrives. That
 * frame is split into <r>...</r> pieces, each piece is parsed with XmlBeanParser, and each one
 * with a payload goes to a new PushMessageHandler.
 */
package com.syvodor.push.tool;

import android.os.Bundle;

import com.syvodor.push.bean.PushMessage;
import com.syvodor.push.exception.PushException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收器，处理服务端返回数据
 */

final class MessageListener extends RecvListener {

    private PushClient client;


    @Override
    public final void onMessage(String message) {

        boolean socketClosed = false;
        if (message == null || message.trim().length() <= 0 || message.equals("null")) {
            socketClosed = true;
            Logger.error("Log", "PushClient-----------518------服务端返回null了---->" + message);
            if (client.client != null) {
                Logger.error("Log", "socket通道关闭------------------->");
                client.client.LPTcpCloseConnect();
                client.client = null;
            }
            try {
                HashMap<String, String> pushBeanMap;
                // When Consts.PNBean is present, app keys come from its map, with this package's
                // own appkey added. Otherwise they come from the serviceData.temp JSON file: apps
                // whose value is not "1" are notified, then this package's appkey. Errors here are
                // swallowed, so closing the listener below still runs.
                if (Consts.PNBean != null) {
                    pushBeanMap = Consts.PNBean.getApps();
                    pushBeanMap.put(client.service.getPackageName(),
                            Tool.getMetaDataByKey(client.service, "appkey"));
                    for (String pushBeanKey : pushBeanMap.keySet()) {
                        String pushBeanValue = pushBeanMap.get(pushBeanKey);
                        Logger.warn(
                                "Log",
                                "PushClient----告诉前台socket已经断了---314--------->"
                                        + pushBeanValue);
                        client.notifyDisconnected(pushBeanValue);
                    }
                } else {
                    InternalFileReader fileReader = new InternalFileReader(
                            client.service, "serviceData.temp");
                    String appsData = fileReader.readFile();
                    JSONObject appsDataJson = null;
                    if (appsData != null && appsData.length() > 0) {
                        try {
                            appsDataJson = new JSONObject(appsData);
                            Iterator<String> apps = appsDataJson.keys();
                            while (apps.hasNext()) {
                                String app = apps.next();
                                if (!appsDataJson.get(app).equals("1")) {
                                    client.notifyDisconnected(app);
                                }
                            }
                            client.notifyDisconnected(Tool.getMetaDataByKey(
                                    client.service, "appkey"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
            client.closeListener();
            // 是否关闭客户端
            if (client.closed) {
                Bundle data = new Bundle();
                data.putString("key", Consts.MESSAGE_KEY_LGOUT);
                data.putInt("value", 1);
                client.sendBundle(data, Consts.getACTION_RECEIVER_KEY(client.service));
                if (PushClient.networkMonitor != null) {
                    PushClient.networkMonitor.stopCheck(client.service, true);
                    PushClient.networkMonitor = null;
                }
                client.appKeyMap.clear();
            }
        }
        if (!socketClosed) {
            String data;
            // A chunk without the end tag is buffered, and data becomes waitFlag so nothing is
            // parsed yet. For example, "<r><c>x" is buffered. The next chunk, "</c></r>", ends
            // with the end tag but lacks the start tag, so "<r><c>x</c></r>" is parsed and the
            // buffer is reset. A chunk that both starts and ends with the tags is used as is and
            // leaves the buffer untouched.
            if (!message.endsWith(client.endTag)) {
                client.buffer.append(message);
                data = client.waitFlag;
            } else if (!message.startsWith(client.startTag)) {
                client.buffer.append(message);
                data = client.buffer.toString();
                client.buffer = new StringBuffer();
            } else {
                data = message;
            }
            if (!client.waitFlag.equals(data)) {
                List<String> list = new ArrayList<String>();
                // The inner indexOf starts at the first start tag's own position, so the result is
                // -1 only when data has no start tag at all. Any data with a start tag goes
                // through splitMessages.
                boolean isSegmented = (data.indexOf(client.startTag, data
                        .indexOf(client.startTag)) == -1);
                if (!isSegmented) {
                    Logger.warn("Log", "PushClient-------620------->");
                    list = splitMessages(data);
                } else {
                    Logger.warn("Log", "PushClient-------624------->");
                    list.add(data);
                }
                int socketsize = list.size();
                Logger.warn("Log", "PushClient---------------627------------>" + socketsize);
                PushMessage dataStruct;
                for (int i = 0; i < list.size(); i++) {
                    dataStruct = XmlBeanParser.parse(list.get(i));
                    if (dataStruct != null) {
                        if (dataStruct.getPayload() != null) {
                            try {
                                new PushMessageHandler(dataStruct, client, client.service);
                            } catch (PushException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public MessageListener(PushClient client, Client pushClient) {
        super(pushClient);
        this.client = client;
    }

    private List splitMessages(String data) {
        List list = new ArrayList();
        int startIndex = 0;
        while (true) {
            // Each piece runs from a start tag to the next end tag after it, end tag included. The
            // search resumes at that end tag and stops when no further start tag is found.
            int begin = data.indexOf(client.startTag, startIndex);
            if (begin == -1) {
                return list;
            }
            int end = data.indexOf(client.endTag, begin);
            list.add(data.substring(begin, end + client.endTag.length()));
            startIndex = end;
        }
    }
}
