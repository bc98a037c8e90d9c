/*
 * Shows a one-time welcome hint, remembering in the private NodeUser preferences that it has
 * already been shown.
 */
package com.TelnoFen.node.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

/**
 * First-run hints. Each is shown once; the flag is kept in the NodeUser preferences.
 */
public class GuideHelper {

    /**
     * 首次进入时提示：遇到问题可在设置中的帮助里查看
     */
    public static void showGuideProblem(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("NodeUser", Activity.MODE_PRIVATE);
        // The flag defaults to false when the key is absent, so the hint shows on a fresh install
        // or after the app data is cleared.
        if (preferences.getBoolean("guideProblem", false)) {
            return;
        }
        // The flag is saved with commit before the dialog shows, so the hint never returns, even
        // if this dialog is never seen.
        preferences.edit().putBoolean("guideProblem", true).commit();
        // Passing a null listener means the button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("欢迎使用节点！使用中遇到问题，可以在“设置”页点击“帮助”查看解答。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
