// Stand-in for the app's socket server (Netty).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.school.run.proto.ChatProto;
import com.school.run.proto.HeartProto;
import com.school.run.proto.HeartbeatProto;
import com.school.run.proto.RunProto;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.AttributeKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's socket server (Netty). Frames: int length (header included), short
 * version, short flag, short serviceId, short commandId, two reserved shorts, then a protobuf body.
 * It answers the login (1, 0x0103 → 0x0104) and, at once, the heartbeat (7, 0x0701), keeps
 * each driver's last position (and the track of their orders under way), and pushes to connected
 * drivers: new order (2, 0x0223), order assigned (2, 0x0207), order cancelled (2, 0x0201),
 * logged in elsewhere (1, 0x0107), put offline (1, 0x0219), appearance check (1, 0x0211).
 */
final class SocketServer {

    static final String HOST = "127.0.0.1";
    private static final AttributeKey<String> DRIVER = AttributeKey.valueOf("driver");
    private static final AttributeKey<String> TOKEN = AttributeKey.valueOf("token");

    final int port;
    private final Store store;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final List<StubServers.Frame> frames = new ArrayList<>();
    private final AtomicLong notifyIds = new AtomicLong();
    private EventLoopGroup group;

    SocketServer(Store store, int port) {
        this.store = store;
        this.port = port;
    }

    void start() throws InterruptedException {
        group = new NioEventLoopGroup(1);
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, -4, 0), new Handler());
                    }
                })
                .bind(HOST, port).sync();
    }

    private final class Handler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
            int length = in.readInt();
            in.skipBytes(4);                                    // version, flag
            int service = in.readShort(), command = in.readShort();
            in.skipBytes(4);                                    // reserved
            byte[] body = new byte[Math.min(length - 16, in.readableBytes())];
            in.readBytes(body);
            Channel ch = ctx.channel();
            if (service == 1 && command == 0x0103) {
                login(ch, RunProto.UserLogin.parseFrom(body));
            } else if (service == 7 && command == 0x0701) {
                heartbeat(ch, HeartProto.Heartbeat.parseFrom(body));
            }
            synchronized (frames) {
                frames.add(new StubServers.Frame(ch.attr(DRIVER).get(), service, command, body));
                frames.notifyAll();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String driverId = ctx.channel().attr(DRIVER).get();
            if (driverId != null) channels.remove(driverId, ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    /** A valid login token binds the channel to its driver (an older channel of theirs is told and dropped). */
    private void login(Channel ch, RunProto.UserLogin login) {
        Store.Session s;
        synchronized (store) {
            s = store.sessions.get(login.getUtoken());
        }
        if (s == null || s.replaced || login.getRole() != ChatProto.UserRole.DRIVER) {
            send(ch, 1, 0x0104, RunProto.ServerResponse.newBuilder().setCode(40001).setMsg("登录已失效，请重新登录").build().toByteArray())
                    .addListener(ChannelFutureListener.CLOSE);
            return;
        }
        String driverId = Store.str(s.driver, "driverId");
        kickOut(driverId, s.token);
        Channel old = channels.put(driverId, ch);
        if (old != null && old != ch) old.close();
        ch.attr(DRIVER).set(driverId);
        ch.attr(TOKEN).set(s.token);
        send(ch, 1, 0x0104, RunProto.ServerResponse.newBuilder().setCode(0).setMsg("登录成功").build().toByteArray());
    }

    /** Keeps the position (and adds it to the tracks of the driver's orders under way); answers it. */
    private void heartbeat(Channel ch, HeartProto.Heartbeat beat) {
        String driverId = ch.attr(DRIVER).get();
        double lat = parse(beat.getLat()), lng = parse(beat.getLng());
        if (driverId != null && lat != 0 && lng != 0) {
            JsonObject pos = new JsonObject();
            pos.addProperty("lat", lat);
            pos.addProperty("lng", lng);
            pos.addProperty("address", beat.getAddress());
            pos.addProperty("adcode", beat.getAdcode());
            pos.addProperty("city", beat.getCity());
            pos.addProperty("time", beat.getTime());
            synchronized (store) {
                store.positions.put(driverId, pos);
                for (JsonObject o : store.orders.values()) {
                    String st = Store.stateOf(o);
                    if (driverId.equals(Store.str(o, "driverId")) && (st.equals("TO_DEP_ADDRESS") || st.equals("ARRIVE_DEP_ADDRESS")
                            || st.equals("CONFIRM_ON_CAR") || st.equals("IN_ITINERARY"))) {
                        JsonArray p = new JsonArray();
                        p.add(lng);
                        p.add(lat);
                        o.getAsJsonArray("_track").add(p);
                    }
                }
            }
        }
        send(ch, 7, 0x0701, HeartbeatProto.HeartbeatResponse.newBuilder().setTime(System.currentTimeMillis()).build().toByteArray());
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The driver's connection other than [keepToken]'s is told it logged in elsewhere, and dropped. */
    void kickOut(String driverId, String keepToken) {
        Channel ch = channels.get(driverId);
        if (ch != null && !keepToken.equals(ch.attr(TOKEN).get())) {
            channels.remove(driverId, ch);
            send(ch, 1, 0x0107, new byte[0]).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /** A frame to the driver's connection; false when they are not connected. */
    boolean push(String driverId, int service, int command, byte[] body) {
        Channel ch = channels.get(driverId);
        if (ch == null) return false;
        send(ch, service, command, body);
        return true;
    }

    /** A frame to every connected driver; how many got it. */
    int pushAll(int service, int command, byte[] body) {
        int n = 0;
        for (String driverId : channels.keySet()) if (push(driverId, service, command, body)) n++;
        return n;
    }

    /** An order notice (service 2): the notify id in user_token, the JSON in client_type_value. */
    boolean notify(String driverId, int command, JsonObject json) {
        return push(driverId, 2, command, ChatProto.Notify.newBuilder().setUserToken(notifyIds.incrementAndGet())
                .setClientTypeValue(ByteString.copyFrom(json.toString(), StandardCharsets.UTF_8)).build().toByteArray());
    }

    private static io.netty.channel.ChannelFuture send(Channel ch, int service, int command, byte[] body) {
        ByteBuf out = Unpooled.buffer(16 + body.length);
        out.writeInt(16 + body.length).writeShort(1).writeShort(0).writeShort(service).writeShort(command)
                .writeShort(0).writeShort(0).writeBytes(body);
        return ch.writeAndFlush(out);
    }

    /** The first frame (service, command) not yet taken, waiting up to [timeoutMs]; null if none came. */
    StubServers.Frame awaitFrame(int service, int command, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (frames) {
            while (true) {
                for (Iterator<StubServers.Frame> it = frames.iterator(); it.hasNext(); ) {
                    StubServers.Frame f = it.next();
                    if (f.service == service && f.command == command) {
                        it.remove();
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                frames.wait(left);
            }
        }
    }

    void clear() {
        synchronized (frames) {
            frames.clear();
        }
        for (Channel ch : channels.values()) ch.close();
        channels.clear();
    }
}
