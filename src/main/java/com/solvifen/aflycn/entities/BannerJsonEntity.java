/*
 * Lombok data holder for one banner record: name, image, link, platform, enabled flag and time
 * strings.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class BannerJsonEntity<data> {
    int id;
    String name;
    String img;
    String href;
    String platform;
    Boolean enabled;
    String startTime;
    String endTime;
    String dateCreated;
}
