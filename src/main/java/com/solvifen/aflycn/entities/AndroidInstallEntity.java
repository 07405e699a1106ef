/*
 * Lombok data holder carrying a single install cid value, with generated accessors.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class AndroidInstallEntity {
    long cid;
}
