package com.school.run.socket

import android.util.Log
import com.school.run.proto.ApiClient
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.LengthFieldBasedFrameDecoder
import io.netty.handler.timeout.IdleStateHandler
import java.util.concurrent.TimeUnit

/**
 * 连接配置 - 长连接本身：地址取自 ApiClient 的 socket 设置
 */
class NettyConnection {
    private var listener: ConnectionListener? = null
    private var group: EventLoopGroup? = null
    @Volatile
    private var channel: Channel? = null

    fun setListener(listener: ConnectionListener) {
        this.listener = listener
    }

    fun isConnected() = channel?.isActive == true

    /**
     * Blocks until connected or failed; a failure reports STATUS_FAILED.
     */
    fun connect() {
        val group = NioEventLoopGroup(1)
        this.group = group
        val bootstrap = Bootstrap().group(group)
                .channel(NioSocketChannel::class.java)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .handler(object : ChannelInitializer<SocketChannel>() {
                    override fun initChannel(ch: SocketChannel) {
                        // Set before channelActive, which asks isConnected().
                        channel = ch
                        // A frame's first int is its whole length, the 16-byte header included.
                        ch.pipeline().addLast(
                                IdleStateHandler(0, WRITER_IDLE_SECONDS, 0),
                                LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, -4, 0),
                                HeartbeatHandler(listener))
                    }
                })
        val api = ApiClient.instance
        val future = bootstrap.connect(api.socketServer, api.socketPort).awaitUninterruptibly()
        if (!future.isSuccess) {
            Log.e("NettyConnection", "连接失败:" + future.cause())
            disconnect()
            listener?.onStatusChanged(ConnectionListener.STATUS_FAILED.toInt())
        }
    }

    fun disconnect() {
        channel?.close()
        channel = null
        group?.shutdownGracefully(0, 1, TimeUnit.SECONDS)
        group = null
    }

    /** Runs [task] on the connection's event loop after [seconds]; nothing runs when not connected. */
    fun schedule(task: Runnable, seconds: Long) {
        channel?.eventLoop()?.schedule(task, seconds, TimeUnit.SECONDS)
    }

    fun send(msg: ByteArray, listener: ChannelFutureListener) {
        val ch = channel
        if (ch == null) {
            Log.e("NettyConnection", "未连接，丢弃消息")
            return
        }
        ch.writeAndFlush(Unpooled.wrappedBuffer(msg)).addListener(listener)
    }

    companion object {
        /** Seconds without a write before HeartbeatHandler sends a location heartbeat. */
        private const val WRITER_IDLE_SECONDS = 10

        /** Seconds from a heartbeat's answer to the next heartbeat; below WRITER_IDLE_SECONDS, so the idle one stays unsent. */
        const val HEARTBEAT_PAUSE_SECONDS = 5L
    }
}
