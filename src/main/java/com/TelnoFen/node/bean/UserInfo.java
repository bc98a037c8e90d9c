/*
 * Full user profile built on UserInfoJ, adding industry, contact, grade and company text, plus a
 * SeekEntity list in seek and a LikePeople list in info.
 */
package com.TelnoFen.node.bean;

import java.util.ArrayList;

public class UserInfo extends UserInfoJ{

    public String inWant;
    public String inmemo;
    public String industry;
    public String freeTime;
    public String payTask;

    public String birthDay;
    public String qq;
    public String weichat;
    public int help;

    public int grade;

    public ArrayList<SeekEntity> seek;
    public ArrayList<LikePeople> info;

    public String carCode;
    public String rdsCompany;
    public String mt;
    public String position;

}
