package com.solvifen.aflycn.business.event;

/**
 * 未登录时请求登录，MainHomeActivity 收到后弹出登录选择框
 */
public class LoginRequestEvent {
}
