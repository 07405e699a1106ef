/*
 * Public-field holder for a payment order: order number, product id and price.
 */
package com.solvifen.aflycn.entities;

public class GooglePayInfo {
  public String orderNo;
  public String productId;
  public float transPrice;
}
