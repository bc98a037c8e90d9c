/*
 * Plain data holder for a timer entry: an int time, title, id and two dates.
 */
package com.TelnoFen.node.bean;

public class RetTimer {
    public int eTime;
    public String title;
    public String pid;
    public String date;
    public String eDate;

}
