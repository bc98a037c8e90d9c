package com.TelnoFen.node.util;

import com.TelnoFen.node.bean.ComUser;

import java.util.Iterator;
import java.util.List;

public class ListUtil {

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Removes the current user (id 0 after parsing) from the list in place.
     */
    public static void removeComUser(List<ComUser> comUsers) {
        Iterator<ComUser> iterator = comUsers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == 0) {
                iterator.remove();
            }
        }
    }
}
