/*
 * Membership record bean: Lombok @Data generates accessors for its package-private fields.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class MemberInfo {
    String type;
    long expire;
    int day;
    boolean expense;
    boolean cancel;
    boolean active;
    String platform;
}
