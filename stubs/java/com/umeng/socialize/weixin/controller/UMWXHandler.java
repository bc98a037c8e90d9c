// Stand-in for the Umeng share SDK WeChat handler (chat, or moments with setToCircle(true)); the app
// keys are not used.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(9004);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
