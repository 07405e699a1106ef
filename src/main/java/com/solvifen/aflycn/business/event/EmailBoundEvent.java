package com.solvifen.aflycn.business.event;

/**
 * 邮箱绑定成功
 */
public class EmailBoundEvent {
}
