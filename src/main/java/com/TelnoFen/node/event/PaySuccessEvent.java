package com.TelnoFen.node.event;

/**
 * 支付成功事件
 */
public class PaySuccessEvent extends BaseEvent {
}
