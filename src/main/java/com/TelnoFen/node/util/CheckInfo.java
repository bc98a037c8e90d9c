package com.TelnoFen.node.util;

import android.util.Patterns;

public class CheckInfo {

    /**
     * 检查邮箱格式
     */
    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 半角转全角: the space becomes U+3000 and the other printable ASCII chars move by 0xFEE0.
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 0xFEE0);
            }
        }
        return new String(c);
    }
}
