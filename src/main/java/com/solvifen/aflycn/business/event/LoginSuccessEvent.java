package com.solvifen.aflycn.business.event;

/**
 * 登录成功
 */
public class LoginSuccessEvent {
}
