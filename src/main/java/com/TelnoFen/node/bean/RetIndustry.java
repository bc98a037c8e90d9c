/*
 * Plain data holder of four strings: industry, free time, wants and memo.
 */
package com.TelnoFen.node.bean;

public class RetIndustry {

    public String industry;
    public String freetime;
    public String inwant;
    public String inmemo;
}
