// Stand-in for the Umeng share SDK configuration: the platforms and the SSO handlers, by request code.
// The handlers are shared by every service, as handlers added with addToSocialSDK are.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class ShareConfig {
    public static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();
    public SHARE_MEDIA[] platforms;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handler.addToSocialSDK();
    }

    /**
     * Null when no handler uses this request code.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
