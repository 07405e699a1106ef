package com.solvifen.aflycn.business.event;

/**
 * 登录状态需要刷新
 */
public class LoginRefreshEvent {
}
