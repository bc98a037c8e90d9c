/*
 * Empty common parent type for the event classes in this package.
 */
package com.TelnoFen.node.event;

public class BaseEvent {
}
