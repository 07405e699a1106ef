package com.solvifen.aflycn.bvi.model;

import com.solvifen.aflycn.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

/**
 * VPN connection profile. Travels to GoGoVpnService as the "profile" intent extra, or as its
 * toString (JSON) through GoGoVpnAidl.startVpn, which reads it back with parse.
 */
@Data
public class VpnProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * command: (re)start the VPN with this profile
     */
    public static final int CMD_START = 99;

    /**
     * command: stop the VPN
     */
    public static final int CMD_STOP = 100;

    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * 2 = app mode: only the apps in appList go through the VPN
     */
    private int proxyMode;
    private ArrayList<String> appList;
    private int bypassMode;
    private int encryptMethod;
    private String encryptKey;
    private String lns;
    private String obfs;
    private String obfsHost;
    private String obfsUri;
    private String obfsHttpMethod;
    private int command;

    public static VpnProfile parse(String json) {
        return JsonUtil.fromJson(json, VpnProfile.class);
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
