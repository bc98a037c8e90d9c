/*
 * Plain data holder of a pay task string and three int flags.
 */
package com.TelnoFen.node.bean;

public class RetSociety {

    public String payTask;
    public int help;
    public int send;
    public int ononymous;

}
