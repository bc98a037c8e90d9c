// Stand-in for the Umeng share SDK QQ sign-on handler; the app keys are not used.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(9002);
    }
}
