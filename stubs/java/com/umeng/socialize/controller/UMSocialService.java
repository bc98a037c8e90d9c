// Stand-in for the Umeng share SDK service: keeps each share content it is given and counts the
// share panels asked for; openShare shows nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    public final ShareConfig config = new ShareConfig();
    public final List<ShareContent> shareMedia = new ArrayList<>();
    public int shareCount;

    public ShareConfig getConfig() {
        return config;
    }

    public void setShareMedia(ShareContent content) {
        shareMedia.add(content);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        shareCount++;
    }
}
