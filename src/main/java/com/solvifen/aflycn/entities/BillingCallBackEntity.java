/*
 * Lombok data holder for one billing purchase callback record.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

@Data
public class BillingCallBackEntity {
  String orderId;
  String productId;
  String purchaseToken;
  Long perchaseTime; //购买时间
  int purchaseState;
  long id;
}
