/*
 * Mutable Lombok data holder; enabled is a boxed Boolean and so may be null.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class ShareInfoEntity {
    int id;
    String url;
    String text;
    String img;
    String platform;
    Boolean enabled;
    String dateCreated;
}
