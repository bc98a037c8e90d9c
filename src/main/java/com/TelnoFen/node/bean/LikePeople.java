package com.TelnoFen.node.bean;

import java.io.Serializable;

/**
 * One user who liked an item; id 0 is the current user.
 */
public class LikePeople implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String name;

    public LikePeople(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Equality compares only id, so a fresh LikePeople(0, ...) removes the current user's like.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LikePeople) {
            return this.id == ((LikePeople) o).id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
