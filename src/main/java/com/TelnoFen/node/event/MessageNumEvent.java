/*
 * Event carrying a single int count, read through getNum.
 */
package com.TelnoFen.node.event;

/**
 * 消息数量
 */
public class MessageNumEvent extends BaseEvent {

    int num;

    public MessageNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
