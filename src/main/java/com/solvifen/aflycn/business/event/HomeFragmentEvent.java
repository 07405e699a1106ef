/*
 * Carries one int state; Lombok's @Data supplies accessors, equals and hashCode, and toString is
 * written by hand.
 */
package com.solvifen.aflycn.business.event;

import lombok.Data;

/**
 * 通知HomeFragment做一些事情
 */
@Data
public class HomeFragmentEvent {

    private int state;

    @Override
    public String toString() {
        return "MsgEventToHomeFragment(state=" + getState() + ")";
    }
}
