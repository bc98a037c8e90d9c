/*
 * Plain data holder pairing profile items such as company, email and house with int flag fields;
 * Ads has no flag.
 */
package com.TelnoFen.node.bean;

public class RetGrade {

    public String mt;
    public int mtFlag;
    public String carCode;
    public int carCodeFalg;
    public String manCode;
    public int manCodeFlag;
    public String company;
    public int companyFlag;
    public String email;
    public int emailFlag;
    public String Ads;
    public String house;
    public int houseFlag;

}
