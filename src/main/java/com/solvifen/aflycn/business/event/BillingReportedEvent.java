package com.solvifen.aflycn.business.event;

/**
 * 购买结果已上报给服务器（NetworkUtils.reportBillingResult 成功后发出）
 */
public class BillingReportedEvent {
}
