package com.TelnoFen.node.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.TelnoFen.node.AppData;

public class DeviceUtil {

    /**
     * The same device id that LoginOne sends as IM.
     */
    public static String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) AppData.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
