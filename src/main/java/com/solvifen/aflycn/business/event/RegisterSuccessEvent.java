package com.solvifen.aflycn.business.event;

/**
 * 注册成功
 */
public class RegisterSuccessEvent {
}
