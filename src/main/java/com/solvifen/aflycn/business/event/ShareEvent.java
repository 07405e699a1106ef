package com.solvifen.aflycn.business.event;

/**
 * 分享应用，MainHomeActivity 收到后打开系统分享
 */
public class ShareEvent {
}
