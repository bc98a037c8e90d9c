// Stand-in for the Umeng share SDK single-sign-on handler of one platform. No sign-in screen is
// ever started, so there is never an answer to take.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.controller.ShareConfig;

public abstract class UMSsoHandler {
    public final int requestCode;
    /** The screen the handler was made with, kept as the SDK keeps it (none for Sina). */
    public Context context;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addToSocialSDK() {
        ShareConfig.ssoHandlers.put(requestCode, this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
