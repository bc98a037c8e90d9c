/*
 * Plain data holder of one record's public fields: ids, title, codes, date, memo, state, count,
 * address, money, image and type values.
 */
package com.TelnoFen.node.bean;

public class MRecordBean {

    public int id;
    public String title;
    public String mt;
    public String oneCode;
    public String date;
    public String memo;
    public int state;
    public int num;
    public String add;
    public int tid;
    public int type;
    public int money;
    public String img;
    public int sysType;
}
