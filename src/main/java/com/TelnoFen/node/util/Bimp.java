package com.TelnoFen.node.util;

import java.util.ArrayList;

/**
 * The pictures picked for the post being written, shared by the send, album and preview screens.
 * max counts the grid cells already loaded and never exceeds the list size.
 */
public class Bimp {

    public static int max = 0;

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
