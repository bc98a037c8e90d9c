/*
 * Plain data holder of an id, a title and an int task type.
 */
package com.TelnoFen.node.bean;

public class TaskTitle {
    public int id;
    public String title;
    public int taskType;
}
