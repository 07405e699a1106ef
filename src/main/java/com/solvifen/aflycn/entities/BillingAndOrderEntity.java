/*
 * Lombok data holder for one billing order: order, user and product ids, fee and original price,
 * payment state and channel, and long timestamps.
 */
package com.solvifen.aflycn.entities;

import lombok.Data;

/**
 * 订单
 */
@Data
public class BillingAndOrderEntity {
    long id;
    long orderId;    // 订单id
    int outOrderId;    // 三方订单id
    int origOrderId;
    long uid;      // 用户id
    long cid;
    long prodId;
    String platform;
    double fee;
    double origPrice;
    int payState;   // 订单状态
    String payChn;   // 支付渠道
    long paidTime;
    int type;
    long dateCreated;
    long lastUpdated;
}
