package com.TelnoFen.node.event;

/**
 * 重新加载任务通知事件
 */
public class ReloadTaskNotifyEvent extends BaseEvent {
}
