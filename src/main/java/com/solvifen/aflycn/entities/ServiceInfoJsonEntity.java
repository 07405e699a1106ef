/*
 * Mutable Lombok bean holding connection settings; @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class ServiceInfoJsonEntity {
    String host;
    int port;
    String username;
    String password;
    String lns;
    int vpnMode;
    int aclMode;
    int encryptMethod;
    String encryptKey;
    String obfs;
    String obfsHost;
    String obfsUri;
    String obfsHttpMethod;
}
