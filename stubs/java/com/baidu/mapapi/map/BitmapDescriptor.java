// Stand-in for the Baidu map SDK marker image: the drawable resource it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
