package com.TelnoFen.node.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities the send screens finish when they close.
 */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<Activity>();
}
