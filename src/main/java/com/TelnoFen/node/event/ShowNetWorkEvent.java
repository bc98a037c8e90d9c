/*
 * Empty BaseEvent subclass; its type is its only content.
 */
package com.TelnoFen.node.event;

public class ShowNetWorkEvent extends BaseEvent {
}
