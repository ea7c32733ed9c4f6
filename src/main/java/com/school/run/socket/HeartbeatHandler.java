/*
 * Netty handler that links the channel to a ConnectionListener. Activation reports connected, each
 * read message is handed to onMessage, and an exception reports status 0 and closes the channel.
 * When the idle-state events signal that nothing was written for a while, it sends a location
 * heartbeat through the SocketClient singleton, provided a user id is stored and both coordinates
 * are nonzero.
 */
package com.school.run.socket;

import android.text.TextUtils;
import android.util.Log;

import com.school.run.application.MApplication;
import com.school.run.utils.NotifyUtils;
import com.tencent.mmkv.MMKV;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 连接配置 - 心跳处理
 */
public class HeartbeatHandler extends ChannelDuplexHandler {
    private static final String TAG = "HeartbeatHandler";
    private NotifyUtils packetBuilder = null;
    private ConnectionListener listener;

    public HeartbeatHandler(ConnectionListener listener) {
        this.listener = listener;
        packetBuilder = new NotifyUtils();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();

            // Only writer idleness triggers a report; other idle states and other events are
            // dropped without being passed down the pipeline.
            if (state == IdleState.WRITER_IDLE) {
                //发消息
                sendLocationReport();
            }
        }
    }

    private void sendLocationReport() {
        if (TextUtils.isEmpty(MMKV.defaultMMKV().decodeString("userId"))){
            return;
        }
        // A coordinate of exactly 0 counts as not yet known, so nothing is sent.
        if (MApplication.latitude == 0 || MApplication.longitude == 0){
            return;
        }else {
            SocketClient.getInstance().send(packetBuilder.sendHeart("" + MApplication.latitude, "" + MApplication.longitude, MApplication.address));
        }

    }

    /**
     * 在客户端被通知channel活跃后，做了一些动作
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        listener.onStatusChanged(ConnectionListener.STATUS_CONNECTED);
    }

    /**
     * 在客户端是被通知channel非活跃后，做了一些动作
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Only logs; the listener gets no status change on a plain close, only on an exception.
        Log.e(TAG, "channelInactive");
    }

    /**
     * The message is not forwarded to later handlers; SocketClient.onMessage reads and releases
     * the buffer.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        //收消息
        listener.onMessage(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.e(TAG, "引发异常,关闭连接:" + cause.toString());
        listener.onStatusChanged(ConnectionListener.STATUS_DISCONNECTED);
        cause.printStackTrace();
        // Closing comes after the status report, so the listener learns of the drop first.
        ctx.close();
    }


}
