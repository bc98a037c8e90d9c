/*
 * Receives a view, task id and optional comment from TaskOperation's comment clicks.
 */
package com.TelnoFen.node.event;

import android.view.View;

import com.TelnoFen.node.bean.SeekEntity;

public interface UICallBack {
    void callBack(View view, int pid, SeekEntity entity);
}
