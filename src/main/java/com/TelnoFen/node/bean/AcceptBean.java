/*
 * Plain data holder whose public fields describe one accepted entry, with equality decided by id
 * alone.
 */
package com.TelnoFen.node.bean;

public class AcceptBean {

    public int id;
    public int acType;
    public String headImg;
    public String date;
    public int notifyTime;
    public int isAnony;
    public int state;
    public int appId;
    public String appName;


    /**
     * Only id is compared, so List.contains or remove matches another instance with the same id;
     * null or any other type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AcceptBean) {
            AcceptBean another = (AcceptBean)o;
            if (this.id == another.id) {
                return true;
            }
        }
        return false;
    }
}
