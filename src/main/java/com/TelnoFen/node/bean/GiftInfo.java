/*
 * Extends GiftBean with two user money amounts, a date and two memo strings.
 */
package com.TelnoFen.node.bean;

public class GiftInfo extends GiftBean {
    public int uMoney;
    public int uRealMoney;
    public String date;
    public String eMemo;
    public String memo;
}
