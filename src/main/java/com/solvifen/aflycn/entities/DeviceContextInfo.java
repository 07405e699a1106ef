/*
 * Serializable Lombok data holder for client device details: identifier, brand, channel, model, OS
 * and app version.
 */
package com.solvifen.aflycn.entities;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeviceContextInfo implements Serializable {

  /**
   * 设备标识
   */
  private String deviceNo;

  /**
   * 品牌
   */
  private String brand;

  /**
   * 渠道
   */
  private String channel;

  /**
   * 设备型号
   */
  private String model;

  private String os;

  /**
   * APP版本
   */
  private String appVer;
}
