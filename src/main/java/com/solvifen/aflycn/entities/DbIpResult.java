/*
 * Lombok data holder for an IP address lookup result, from continent down to city.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class DbIpResult {
  private String ipAddress;
  private String continentCode;
  private String continentName;
  private String countryCode;
  private String countryName;
  private String stateProv;
  private String city;
}
