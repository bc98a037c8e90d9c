/*
 * Base user profile of public fields: id, sex, grade, head image, name, address parts, company,
 * signature, dates and flags; UserInfo extends it.
 */
package com.TelnoFen.node.bean;

public class UserInfoJ {

    public int id;
    public int sex;
    public int uGrade;
    public String headImag;
    public String realName;
    public String address;
    public String province;
    public String city;
    public String area;
    public String company;
    public String signature;
    public String recId;

    public String friendFlag;
    public String bDate;
    public String eDate;
    public int system;
    public int ononymous;


}
