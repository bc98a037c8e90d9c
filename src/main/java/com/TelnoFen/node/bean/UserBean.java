/*
 * Selectable user entry with id, name, date, avatar, description and sex; isCheck starts false.
 */
package com.TelnoFen.node.bean;

public class UserBean {

    public int uId;
    public String name;
    public String date;
    public String avatar;
    public String description;
    public int sex;

    public boolean isCheck = false;

    /**
     * Equal when uId matches, so list lookups find a user whatever isCheck or other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserBean) {
            UserBean userBean = (UserBean)o;
            if (this.uId == userBean.uId) {
                return true;
            }
        }
        return false;
    }
}
