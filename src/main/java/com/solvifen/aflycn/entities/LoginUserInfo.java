/*
 * Holds one user's login record as a data bean: Lombok @Data generates accessors, equals, hashCode
 * and toString, and Serializable allows Java serialization.
 */
package com.solvifen.aflycn.entities;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class LoginUserInfo implements Serializable {
    private long id;
    private long uid;
    private String openid;
    private String sp;
    private String token;
    private String name;
    private String passwd;
    private String iconurl;
    private String secKey;
    private String platform;
    /**
     * Boxed Boolean, so this and activate may be null when unset.
     */
    private Boolean enabled;
    private Boolean activate;
    private String lastUpdated;
    private String dateCreated;
    private String regType;
}
