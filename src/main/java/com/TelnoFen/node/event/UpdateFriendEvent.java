/*
 * An empty BaseEvent subclass that carries no data, only its own type.
 */
package com.TelnoFen.node.event;

public class UpdateFriendEvent extends BaseEvent {
}
