/*
 * Builds and shows a two-button alert in one call.
 */
package com.TelnoFen.node.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PromptUtil {

    /**
     * 显示提示对话框
     */
    public static void showCustomAlertMessage(String title, String message, String positiveText, String negativeText, Context context,
                                              DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // A null listener makes that button just dismiss. With cancelable false, neither the back
        // key nor a tap outside closes the dialog. Showing the dialog needs an Activity context.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable)
                .show();
    }
}
