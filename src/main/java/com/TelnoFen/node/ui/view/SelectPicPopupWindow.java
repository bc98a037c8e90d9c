package com.TelnoFen.node.ui.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Bottom popup of TitleCode; only dismissed there, never built.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Context context) {
        super(context);
    }
}
