package com.school.run.utils;

/**
 * socket 帧头用的大端字节转换
 */
public class CommonUtils {

    public static byte[] intToByteBig(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToByteBig(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
