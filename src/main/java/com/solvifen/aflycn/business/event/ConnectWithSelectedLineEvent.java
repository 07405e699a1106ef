/*
 * Event holding the selected line string; Lombok's @Data adds accessors, equals and hashCode.
 */
package com.solvifen.aflycn.business.event;

import lombok.Data;

@Data
public class ConnectWithSelectedLineEvent {

    String selectedLine;

    @Override
    public String toString() {
        return "MsgEventConnectWithSelectedLine(selectedLine=" + getSelectedLine() + ")";
    }
}
