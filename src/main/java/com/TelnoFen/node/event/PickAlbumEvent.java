package com.TelnoFen.node.event;

/**
 * 跳转到相册事件
 */
public class PickAlbumEvent extends BaseEvent {
}
