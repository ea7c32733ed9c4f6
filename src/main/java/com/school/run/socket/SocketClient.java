/*
 * Lazily created singleton that drives one NettyConnection and acts as its listener. connect and
 * reconnect run on a new thread; on STATUS_CONNECTED the client sends a login packet. Each
 * incoming frame is split into a 16-byte header and a body, then dispatched on the header's
 * business and message type to NotifyUtils actions and acknowledgement packets. Heartbeats chain:
 * each heartbeat reply schedules the next location heartbeat after
 * NettyConnection.HEARTBEAT_PAUSE_SECONDS, beside the writer-idle reports from HeartbeatHandler.
 * send is asynchronous and only logs the outcome.
 */
package com.school.run.socket;

import android.util.Log;

import com.school.run.application.MApplication;
import com.school.run.proto.ChatProto;
import com.school.run.proto.HeartbeatProto;
import com.school.run.proto.RunProto;
import com.school.run.utils.ByteUtils;
import com.school.run.utils.NotifyUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

/**
 * 连接的客户端
 */
public class SocketClient implements ConnectionListener {
    private String tag = SocketClient.class.getSimpleName();
    private NettyConnection connection = null;
    private NotifyUtils packetFactory = null;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built client.
     */
    public static volatile SocketClient instance = null;

    public SocketClient() {
        connection = new NettyConnection();
        packetFactory = new NotifyUtils();
    }


    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * 连接
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // connect toggles: if the connection is already up, it disconnects instead.
                if (!connection.isConnected()) {
                    Log.e(tag, "客户端启动自动连接...");
                    packetFactory.show("等待连接...");
                    connection.setListener(SocketClient.this);
                    connection.connect();
                } else {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public void reconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike connect, this does nothing when already connected.
                if (!connection.isConnected()) {
                    Log.e(tag, "客户端重新自动连接...");
                    packetFactory.show("等待连接...");
                    connection.setListener(SocketClient.this);
                    connection.connect();
                }
            }
        }).start();
    }

    public void send(byte[] msg) {
        // Completion is only logged; a failed send is not retried and the caller is not told.
        connection.send(msg, new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                logResult(future);
            }

            public void logResult(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    Log.e(tag, "发送成功");
                } else {
                    Log.e(tag, "发送失败");
                }
            }
        });
    }


    /**
     * 来自服务端的消息
     * 读取包头和 body，按 serverId / commandId 分别处理
     */

    @Override
    public void onMessage(Object message) {
        ByteBuf byteBuf = (ByteBuf) message;
        // The whole frame is copied out for the hex log, then the reader index is reset so the
        // header reads below start from the same position.
        byte[] readBytes = new byte[byteBuf.readableBytes()];
        // 数据写到字节数组中
        byteBuf.readBytes(readBytes);
        // ReaderIndex 索引复位
        byteBuf.resetReaderIndex();

        Log.e(tag, "jieshoudao :" + ByteUtils.bytesToHex(readBytes));
        // Header as read: a 4-byte total length, then six shorts (12 bytes); only the third and
        // fourth are kept, as business and message type.
        int totalLen = byteBuf.readInt();
        Log.e(tag, "来自服务端的消息:" + totalLen + "可用长度：" + byteBuf.writerIndex() + "可读长度：" + byteBuf.readableBytes() + "可写长度：" + byteBuf.writableBytes());
        byteBuf.readShort();
        byteBuf.readShort();
        short businessType = byteBuf.readShort();
        short messageType = byteBuf.readShort();
        byteBuf.readShort();
        byteBuf.readShort();
        // 读取 Body 数据
        int bodyLen = totalLen - 16;
        // totalLen includes the 16-byte header, so totalLen 40 leaves a 24-byte body; a negative
        // length or one past the readable bytes drops the frame and releases the buffer.
        if (bodyLen < 0 || bodyLen > byteBuf.readableBytes()) {
            Log.e(tag, "body长度无效:" + totalLen + "--可读长度:" + byteBuf.readableBytes());
            byteBuf.release();
            return;
        }
        byte[] dataBody = new byte[bodyLen];
        Log.e(tag, "body数据:" + dataBody.length + "--与--" + byteBuf.readableBytes());
        Log.e(tag, "serverId:" + businessType + "--commandId:" + messageType);
        byteBuf.readBytes(dataBody);
        // Released after the copy; the branches below work only on dataBody.
        byteBuf.release();
        String bodyHex = ByteUtils.bytesToHex(dataBody);
        // Type pairs with no branch are ignored, and 515 is only logged.
        if (businessType == 1 && messageType == 260) {
            //登录返回
            Log.e(tag, "登录返回:" + businessType);
            try {
                RunProto.ServerResponse.parseFrom(ByteUtils.hexToBytes(bodyHex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (businessType == 7 && messageType == 1793) {
            //心跳返回
            Log.e(tag, "心跳返回:" + businessType);
            try {
                HeartbeatProto.HeartbeatResponse.parseFrom(ByteUtils.hexToBytes(bodyHex));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so every heartbeat reply sends the next location heartbeat even if
            // parsing failed; it goes out after a pause, so a server that answers at once is not
            // flooded.
            connection.schedule(new Runnable() {
                @Override
                public void run() {
                    // Coordinates are read when the task runs; unlike HeartbeatHandler, this path
                    // does not skip a missing user id or zero coordinates.
                    send(packetFactory.sendHeart("" + MApplication.latitude, "" + MApplication.longitude, MApplication.address));
                }
            }, NettyConnection.HEARTBEAT_PAUSE_SECONDS);
        } else if (businessType == 2 && messageType == 513) {
            //订单返回
            Log.e(tag, "订单通知返回:" + businessType);
            try {
                // Client-type bytes go to changeOrder as UTF-8 and the user token is echoed back
                // as the acknowledgement; a parse failure skips both.
                ChatProto.Notify notify = ChatProto.Notify.parseFrom(ByteUtils.hexToBytes(bodyHex));
                Log.e(tag, "来自服务端的消息61:" + notify.getUserToken());
                packetFactory.changeOrder(notify.getClientTypeValue().toStringUtf8());
                //订单的返回值
                send(packetFactory.sendOrderResult(notify.getUserToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (businessType == 2 && messageType == 515) {
            Log.e(tag, "支付通知返回:" + businessType);

        } else if (businessType == 2 && messageType == 519) {
            Log.e(tag, "派单通知返回:" + businessType);
            try {
                ChatProto.Notify notify = ChatProto.Notify.parseFrom(ByteUtils.hexToBytes(bodyHex));
                //派单回应
                packetFactory.orderResult("" + notify.getUserToken(), notify.getClientTypeValue().toStringUtf8());
                send(packetFactory.sendPushOrderResult(notify.getUserToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (businessType == 2 && messageType == 512) {
            Log.e(tag, "抢单通知返回:" + businessType);
            try {
                // Acknowledged with the fixed value 1L; the body is not parsed.
                send(packetFactory.sendRobOrderResult(1L));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (businessType == 2 && messageType == 547) {
            Log.e(tag, "有新订单通知返回:" + businessType);
            try {
                ChatProto.Notify notify = ChatProto.Notify.parseFrom(ByteUtils.hexToBytes(bodyHex));
                packetFactory.newOrderRefresh();
                send(packetFactory.sendPushNewOrderResult(notify.getUserToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (businessType == 1 && messageType == 263) {
            //账号其他设备登录
            Log.e(tag, "账号其他设备登录返回:" + businessType);
            // The two forced sign-outs differ only by the code passed, -2 here and -1 below.
            packetFactory.driverLoginOut(-2);

        } else if (businessType == 1 && messageType == 537) {
            //管理员踢下线
            Log.e(tag, "管理员踢下线返回:" + businessType);
            packetFactory.driverLoginOut(-1);

        } else if (businessType == 1 && messageType == 529) {
            packetFactory.driverAppearance();
            // Acknowledged with 1L, like the 512 branch.
            send(packetFactory.sendAppearanceResult(1L));

        }
    }


    @Override
    public void onStatusChanged(int status) {
        if (status == STATUS_CONNECTED) {
            Log.e(tag, "STATUS_CONNECT_SUCCESS:");
            // Login is sent only if the connection itself also reports connected.
            if (connection.isConnected()) {
                Log.e(tag, "连接成功");
                packetFactory.show("正在运行");
                send(packetFactory.sendLogin());
            }
        } else {
            Log.e(tag, "onServiceStatusConnectChanged:" + status);
            // Any other status, including both meanings of 0, only updates the shown text while
            // the connection is down; no reconnect starts here.
            if (!connection.isConnected()) {
                Log.e(tag, "网路不好，正在重连");
                packetFactory.show("正在连接中...");

            }
        }

    }


    public static void disconnect() {
        // A no-op when getInstance has never been called.
        if (instance != null && instance.connection != null) {
            instance.connection.disconnect();
        }

    }
}
