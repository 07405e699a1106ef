/*
 * Lombok data holder for a list of IP strings plus a version number.
 */
package com.solvifen.aflycn.entities;

import java.util.List;

import lombok.Data;

@Data
public class IpListRsp {
  private Integer lastVer;

  private List<String> ipList;
}
