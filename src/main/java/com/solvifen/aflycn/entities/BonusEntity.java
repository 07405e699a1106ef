/*
 * Lombok data holder for a bonus entry: link, image, type, platform and a start/end time window.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class BonusEntity<data> {

  int id;
  String name;
  String href;
  String img;
  String reamrk;
  int type;
  String platform;
  /**
   * Boxed Boolean, so it may be null as well as true or false.
   */
  Boolean enabled;

  long startTime; // 开始时间
  long endTime; // 结束时间
  long dateCreated; // 上传时间
  long lastUpdated; // 更新时间
}
