/*
 * Plain data holder for one gift: id, title, image, memo, money amounts, count and two type codes.
 */
package com.TelnoFen.node.bean;

public class GiftBean {
    public int id;
    public String title;
    public String img;
    public String jMemo;
    public int money;
    public int num;
    public int rMoney;
    public int type;
    public int fType;
}
