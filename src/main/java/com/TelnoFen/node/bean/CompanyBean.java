/*
 * Plain data holder of public fields: an admin flag, several names, grade, company and position.
 */
package com.TelnoFen.node.bean;

public class CompanyBean {

    public int comAdmin;
    public String arlName;
    public String aMt;
    public String aName;
    public int grade;
    public String company;
    public String position;

}
