package com.solvifen.aflycn.business.event;

/**
 * 打开付费页（flycn://paypage 链接）。它是一种 SwitchFragmentEvent，所以 MainHomeActivity 会切到会员页
 */
public class PayPageEvent extends SwitchFragmentEvent {
}
