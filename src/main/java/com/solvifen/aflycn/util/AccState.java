package com.solvifen.aflycn.util;

/**
 * 加速状态，由 GoGoVpnService 通过 MyAidlCallback 上报，HomeFragment 据此绘制状态胶囊。
 * DISCONNECTED 与 NONE 同值：断开后显示为未连接。
 */
public class AccState {

    public static final int NONE = 0;

    public static final int CONNECTED = 1;

    public static final int CONNECTING = 2;

    public static final int DISCONNECTED = NONE;
}
