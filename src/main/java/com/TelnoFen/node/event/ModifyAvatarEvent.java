/*
 * Event carrying one avatar string, set at construction and read through getAvatar.
 */
package com.TelnoFen.node.event;

/**
 * 修改完头像之后  执行的事件
 */
public class ModifyAvatarEvent extends BaseEvent {
    String avatar;

    public ModifyAvatarEvent(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
