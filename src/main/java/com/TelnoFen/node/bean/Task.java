/*
 * Moment subclass adding task title, type, money strings and start and end dates.
 */
package com.TelnoFen.node.bean;

public class Task extends Moments {

    public String title;
    public String taskType;
    public String rMoney;
    public String money;
    public String eDate;
    public String sDate;

}
