package com.TelnoFen.node.event;

/**
 * 完成选择
 */
public class FinishAlbumEvent extends BaseEvent {
}
