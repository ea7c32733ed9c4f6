/*
 * Callback contract for socket messages and status changes; failed and disconnected share 0, and
 * only connected is 1.
 */
package com.school.run.socket;

/**
 * 连接的状态回调
 */
public interface ConnectionListener {

    public void onMessage(Object message);

    public void onStatusChanged(int status);

    /**
     * 连接成功
     */
    public static final byte STATUS_CONNECTED = 1;
    /**
     * 连接失败
     */
    public static final byte STATUS_FAILED = 0;

    /**
     * 连接断开
     */
    public static final byte STATUS_DISCONNECTED = 0;
}
