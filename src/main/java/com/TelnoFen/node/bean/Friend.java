/*
 * Adds id, avatar, type, description, an attention flag and an invite flag, false by default, to
 * the SortModel fields.
 */
package com.TelnoFen.node.bean;

public class Friend extends SortModel{
    public int id;
    public int fId;
    public String avatar;
    public String type;
    public String description;
    public int isAttention;
    public boolean isInvited = false;
}
