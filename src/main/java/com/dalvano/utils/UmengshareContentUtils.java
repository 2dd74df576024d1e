/*
 * Builds Umeng share payloads for four targets: WeChat chat, WeChat moments (CircleShareContent),
 * QQ and QZone. Each method creates a new content object and sets the same four values on it.
 * These are the body text, the URL opened when the share is tapped, the title, and an image
 * wrapped in UMImage with the given context. The object is returned without sending anything, and
 * no state is kept between calls.
 */
package com.dalvano.utils;

import android.content.Context;

import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 社会化分享媒体类型工具类
 */
public class UmengshareContentUtils {

    /**
     * Each argument is stored as given; none is checked for null here.
     */
    public static WeiXinShareContent createWeixinContent(Context context, String title, String content, String targetUrl, String image) {
        WeiXinShareContent wxqShareContent = new WeiXinShareContent();
        wxqShareContent.setShareContent(content);
        wxqShareContent.setTargetUrl(targetUrl);
        wxqShareContent.setTitle(title);
        UMImage image1 = new UMImage(context, image);
        wxqShareContent.setShareMedia(image1);
        return wxqShareContent;
    }

    /**
     * Same fields as createWeixinContent, typed for a WeChat moments post.
     */
    public static CircleShareContent createWxCircleContent(Context context, String title, String content, String targetUrl, String image) {
        CircleShareContent wxqShareContent = new CircleShareContent();
        wxqShareContent.setShareContent(content);
        wxqShareContent.setTargetUrl(targetUrl);
        wxqShareContent.setTitle(title);
        UMImage image1 = new UMImage(context, image);
        wxqShareContent.setShareMedia(image1);
        return wxqShareContent;
    }

    /**
     * Same fields again, typed for a QQ chat share.
     */
    public static QQShareContent createQQContent(Context context, String title, String content, String targetUrl, String image) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTargetUrl(targetUrl);
        qqShareContent.setTitle(title);
        UMImage image1 = new UMImage(context, image);
        qqShareContent.setShareMedia(image1);
        return qqShareContent;
    }

    /**
     * Same fields again, typed for a QZone post.
     */
    public static QZoneShareContent createQZContent(Context context, String title, String content, String targetUrl, String image) {
        QZoneShareContent qzShareContent = new QZoneShareContent();
        //设置分享文字
        qzShareContent.setShareContent(content);
        //设置点击消息的跳转URL
        qzShareContent.setTargetUrl(targetUrl);
        //设置分享内容的标题
        qzShareContent.setTitle(title);
        //设置分享图片
        UMImage image1 = new UMImage(context, image);
        qzShareContent.setShareMedia(image1);
        return qzShareContent;
    }
}
