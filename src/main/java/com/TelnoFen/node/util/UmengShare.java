/*
 * Keeps one lazily built object that registers QQ, QZone, WeChat, WeChat Moments and Sina Weibo
 * with the Umeng social service and holds one share-content object per platform. getInstance
 * builds it on first use, and release drops it when the activity it was built with goes away.
 * openShareWindows writes the same title, text and target URL into all five content objects, then
 * opens the share panel. getMomentTitle and getTaskTitle build the text that callers pass in as
 * that content.
 */
package com.TelnoFen.node.util;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShare {
    /**
     * Null until the first getInstance call, and null again after release matches the owning
     * activity.
     */
    static UmengShare umengShare;
    public UMSocialService mController;
    /**
     * The activity the handlers and launcher image were built with; release compares against it by
     * reference, not by equals.
     */
    BaseActivity activity;

    UMQQSsoHandler qqSsoHandler;
    QZoneSsoHandler qZoneSsoHandler;
    UMWXHandler wxHandler;
    UMWXHandler wxCircleHandler;
    SinaSsoHandler sinaSsoHandler;

    /**
     * These content objects are registered once in the constructor and later changed in place by
     * openShareWindows, never replaced.
     */
    QQShareContent qqShareContent;
    QZoneShareContent qZoneShareContent;
    WeiXinShareContent weiXinShareContent;
    CircleShareContent circleShareContent;

    SinaShareContent sinaShareContent;

    /**
     * Only the first activity passed in is used to build the handlers and the image; later calls
     * ignore their argument until that activity is destroyed (see release).
     */
    public static UmengShare getInstance(BaseActivity activity) {
        if (umengShare == null) {
            umengShare = new UmengShare(activity);
        }
        return umengShare;
    }

    /**
     * Called when an activity is destroyed: drops the shared instance if it was built with that
     * activity, so the next share builds it again with a live one.
     */
    public static void release(BaseActivity activity) {
        if (umengShare != null && umengShare.activity == activity) {
            umengShare = null;
        }
    }

    public UMSocialService getController() {
        return mController;
    }


    /**
     * 初始化
     */
    private UmengShare(BaseActivity activity) {
        this.activity = activity;
        // A new instance always starts with mController null, so this block runs on every
        // construction.
        if (mController == null) {
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
            // Limits the share panel to these five platforms.
            mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

            qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            qqSsoHandler.addToSocialSDK();


            qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            qZoneSsoHandler.addToSocialSDK();

            wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            wxHandler.addToSocialSDK();

            wxCircleHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            // The second WeChat handler uses the same credentials, and setToCircle(true) points it
            // at Moments instead of chat.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();

            sinaSsoHandler = new SinaSsoHandler();
            // Sina is set on the config as its SSO handler instead of being added with
            // addToSocialSDK like the others.
            mController.getConfig().setSsoHandler(sinaSsoHandler);

            qqShareContent = new QQShareContent();
            qZoneShareContent = new QZoneShareContent();
            weiXinShareContent = new WeiXinShareContent();
            circleShareContent = new CircleShareContent();
            sinaShareContent = new SinaShareContent();

            // One launcher-icon image is shared by the QQ, QZone, WeChat and Moments contents; the
            // Sina content never gets an image.
            UMImage umImage = new UMImage(activity, R.drawable.ic_launcher);

            qqShareContent.setShareImage(umImage);
            qZoneShareContent.setShareImage(umImage);
            weiXinShareContent.setShareImage(umImage);
            circleShareContent.setShareImage(umImage);

            mController.setShareMedia(qqShareContent);
            mController.setShareMedia(qZoneShareContent);
            mController.setShareMedia(weiXinShareContent);
            mController.setShareMedia(circleShareContent);
            mController.setShareMedia(sinaShareContent);
        }
    }

    /**
     * A null content throws NullPointerException at length(), and a null recName is appended as
     * "null".
     */
    public String getMomentTitle(Moments m) {
        String content = m.content;
        String uname = m.recName;
        StringBuilder builder = new StringBuilder();
        // Keeps at most the first 17 chars: a 21-char text becomes its first 17 chars plus " By："
        // and the name, while shorter text is kept whole.
        if (content.length() > 17) {
            content = content.substring(0, 17);
        }
        return builder.append(content).append(" By：").append(uname).toString();
    }

    /**
     * Plain concatenation, so a null title or recName appears in the text as "null".
     */
    public String getTaskTitle(Task task) {
        return "【节点】领任务啦：" + task.title + "，有能力的都来看看。By：" + task.recName;
    }

    /**
     * The activity argument is used only to open the panel; the handlers still hold the one passed
     * to getInstance. The text serves as both title and body, and targetUrl serves as both app
     * site and link on every platform.
     */
    public void openShareWindows(BaseActivity activity, String targetUrl, String content) {
        //QQ
        qqShareContent.setTitle(content);
        qqShareContent.setShareContent(content);
        qqShareContent.setAppWebSite(targetUrl);
        qqShareContent.setTargetUrl(targetUrl);

        //qq空间
        qZoneShareContent.setTitle(content);
        qZoneShareContent.setShareContent(content);
        qZoneShareContent.setAppWebSite(targetUrl);
        qZoneShareContent.setTargetUrl(targetUrl);
        //微信
        weiXinShareContent.setTitle(content);
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setAppWebSite(targetUrl);
        weiXinShareContent.setTargetUrl(targetUrl);
        //朋友圈
        circleShareContent.setTitle(content);
        circleShareContent.setShareContent(content);
        circleShareContent.setAppWebSite(targetUrl);
        circleShareContent.setTargetUrl(targetUrl);

        //新浪微博
        sinaShareContent.setTitle(content);
        // The URL is joined straight onto the text with no separator, so text "Hi" and URL "U"
        // give "HiU".
        sinaShareContent.setShareContent(content + targetUrl);
        sinaShareContent.setAppWebSite(targetUrl);
        sinaShareContent.setTargetUrl(targetUrl);
        mController.openShare(activity, false);
    }
}
