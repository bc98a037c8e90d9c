// Stand-in for the Umeng share SDK QZone sign-on handler; the app keys are not used.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(9003);
    }
}
