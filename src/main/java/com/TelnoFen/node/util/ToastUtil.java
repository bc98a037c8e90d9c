package com.TelnoFen.node.util;

import android.widget.Toast;

import com.TelnoFen.node.AppData;

/**
 * Short toasts on the application context, so no Activity is needed.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(AppData.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
