// Stand-in for the Umeng share SDK single-sign-on handler of one platform. No sign-in screen is
// ever started, so there is never an answer to take.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.ShareConfig;

public abstract class UMSsoHandler {
    public final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addToSocialSDK() {
        ShareConfig.ssoHandlers.put(requestCode, this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
