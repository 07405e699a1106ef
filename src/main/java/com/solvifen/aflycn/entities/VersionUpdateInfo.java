/*
 * Serializable Lombok bean for a version record, with generated accessors and equality.
 */
package com.solvifen.aflycn.entities;

import java.io.Serializable;

import lombok.Data;

@Data
public class VersionUpdateInfo implements Serializable {

    private int id;
    private String remark;
    /**
     * prevVersion is stored as an int, while lastVersion is a String.
     */
    private int prevVersion;
    private String lastVersion;
    private String platform;
    private boolean enabled;
    private long dateCreated;
    private String downloadUrl;
}
