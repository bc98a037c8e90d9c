/*
 * Plain data holder of public user fields such as name, sex, grade, head image and position.
 */
package com.TelnoFen.node.bean;

public class ComUser {

    public int id;
    public String realName;
    public int sex;
    public int grade;
    public String headImg;
    public String signature;
    public String position;
}
