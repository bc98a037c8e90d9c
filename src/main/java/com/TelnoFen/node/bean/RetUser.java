/*
 * Plain data holder of an address, its region parts, two contact ids and a description.
 */
package com.TelnoFen.node.bean;

public class RetUser {

    public String address;
    public String province;
    public String city;
    public String area;
    public String qq;
    public String wechat;
    public String description;

}
