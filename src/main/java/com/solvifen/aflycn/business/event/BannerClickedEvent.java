package com.solvifen.aflycn.business.event;

import lombok.Data;

/**
 * Message sent when a banner is clicked
 */
@Data
public class BannerClickedEvent {
    private String webUrl;

    /**
     * Lombok skips its own toString because this one is written out.
     */
    @Override
    public String toString() {
        return "MsgBannerClicked(webUl=" + getWebUrl() + ")";
    }
}
