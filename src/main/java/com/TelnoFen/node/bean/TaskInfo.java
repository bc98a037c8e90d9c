/*
 * Extends Task with rule, end rule, punishment and reward text, apply, want, over and give-up
 * counts, and a draft flag.
 */
package com.TelnoFen.node.bean;

public class TaskInfo extends Task {

    public String rule;
    public String endrule;
    public String punish;
    public String reward;
    public String feekId;

    public int type;
    public int applyNum;
    public int wantNum;
    public int overNum;
    public int giveupNum;
    public int system;

    public int draft;

}
