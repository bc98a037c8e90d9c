/*
 * Plain data holder for one message: ids, title, date, link type and target, and a read flag.
 */
package com.TelnoFen.node.bean;

public class MessageBean {

    public int id;
    public int fid;
    public String title;
    public String date;
    public int urlType;
    public String urlID;
    public int read;
}
