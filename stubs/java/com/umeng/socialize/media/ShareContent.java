// Stand-in for the Umeng share SDK content of one platform: keeps what it is given, readable from
// the fields.
package com.umeng.socialize.media;

public abstract class ShareContent {
    public UMImage shareImage;
    public String title;
    public String shareContent;
    public String appWebSite;
    public String targetUrl;

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
