package com.solvifen.aflycn.business.event;

/**
 * 切换到会员页
 */
public class SwitchFragmentEvent {
}
