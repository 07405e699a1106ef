/*
 * Event carrying an int state, zero until set, and a VpnProfile; Lombok's @Data adds accessors,
 * equals and hashCode, and toString prints both fields.
 */
package com.solvifen.aflycn.business.event;

import com.solvifen.aflycn.bvi.model.VpnProfile;

import lombok.Data;

/**
 * Message carrying a VPN state change
 */
@Data
public class VpnStateChangeEvent{

    int state = 0;

    VpnProfile profile;

    @Override
    public String toString() {
        return "MsgEventVpnStateChange(state=" + getState() + ", profile=" + getProfile() + ")";
    }
}
