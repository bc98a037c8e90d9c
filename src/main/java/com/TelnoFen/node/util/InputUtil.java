/*
 * Both calls get the InputMethodManager from the view's own context, and act on that view or its
 * window.
 */
package com.TelnoFen.node.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view.
 */
public class InputUtil {

    public static void showSoftInputPanel(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideInputMethodPanel.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideInputMethodPanel(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
