package com.solvifen.aflycn.business.event;

/**
 * 会员页需要重新加载
 */
public class RefreshEvent {
}
