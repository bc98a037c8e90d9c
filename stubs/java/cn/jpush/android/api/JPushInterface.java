// Stand-in for the JPush push service API: the stopped state and the alias are kept in memory. A push
// is an ordinary broadcast with action "cn.jpush.android.intent.MESSAGE_RECEIVED" and the extras below.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static boolean stopped;
    public static String alias;

    /**
     * Nothing to connect to.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /**
     * Always succeeds: the callback, when given, gets result 0 at once.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
