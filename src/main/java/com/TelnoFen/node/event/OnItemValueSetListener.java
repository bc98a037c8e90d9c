/*
 * Callback that fills a ViewHolder with the values of one item of type T.
 */
package com.TelnoFen.node.event;

import com.TelnoFen.node.ui.adapter.ViewHolder;

public interface OnItemValueSetListener<T> {

    void onSetValue(ViewHolder h, T t);
}
