/*
 * Plain data holder of a name, begin and end dates, sex and head image.
 */
package com.TelnoFen.node.bean;

public class RetVip {
    public String name;
    public String bDate;
    public String eDate;
    public int sex;
    public String headImg;
}
