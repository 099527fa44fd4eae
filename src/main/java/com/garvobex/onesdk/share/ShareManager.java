/*
 * Builds and shows a ShareSDK one-key share dialog for text, picture or web content, through one
 * lazily created shared instance. share logs its inputs, initializes ShareSDK with the given
 * context, then fills an OnekeyShare according to the ShareType, returning without showing
 * anything when the field that type needs is null or empty. A customize callback then adjusts the
 * parameters for Sina Weibo, QQ and QZone just before each share is sent, and the caller's
 * listener receives the platform results.
 */
package com.garvobex.onesdk.share;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.garvobex.sdk.util.BtsdkLog;

/**
 * 分享类
 *
 */
public class ShareManager {

    public static enum ShareType {
        /**
         * 分享网站
         */
        WEB,
        /**
         * 分享图片
         */
        PIC,
        /**
         * 纯文字
         */
        TEXT,
        /**
         * 分享应用，游戏  ,这个暂时有空实现。
         */
        APP;
    }

    /**
     * Created on the first getInstance call and returned on every later call; the constructor
     * ignores the Activity it is given.
     */
    private static ShareManager instance;

    private ShareManager(Activity context) {
    }

    /**
     * 获取ShareManager实例对象
     *
     * @param context activity上下文
     * @return
     */
    public static ShareManager getInstance(Activity context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    /**
     * 分享接口
     *
     * @param context     activity
     * @param content     内容：  如果为空不显示
     * @param title       标题：如果为空不显示
     * @param img         url图片地址，或者绝对路径：如果为空不显示
     * @param url         如果为空不显示
     * @param shareType   分享的类型： WEB（网页）,PIC(图片),TEXT(纯文字),APP(游戏，应用)
     * @param listener ShareSDK的回调
     */
    public void share(Context context, String content, String title, String img, String url, final ShareType shareType, PlatformActionListener listener) {

        BtsdkLog.d("title = " + title);
        BtsdkLog.d("content = " + content);
        BtsdkLog.d("url = " + url);
        BtsdkLog.d("img = " + img);

        // ShareSDK is initialized on every share call, before the OnekeyShare is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        // A null shareType throws NullPointerException here, since switching on an enum
        // dereferences it.
        switch (shareType) {
            case TEXT:
                // A text share requires content, while title may be null; QQ and QZone are removed
                // from the platform list for this type.
                if (content == null || "".equals(content)) {
                    BtsdkLog.d("content = null");
                    return;
                }
                oks.setTitle(title);
                oks.setText(content);
                oks.addHiddenPlatform(QQ.NAME);//隐藏QQ
                oks.addHiddenPlatform(QZone.NAME);
                break;

            case PIC:
                // A picture share requires img; title, content and url may all be empty.
                if (img == null || "".equals(img)) {
                    BtsdkLog.d("img = null");
                    return;
                }
                oks.setTitle(title);
                oks.setTitleUrl(url);
                oks.setText(content);
                oks.setSite(title);
                oks.setSiteUrl(url);
                // Any img starting with "http", including "https" addresses, is sent as a remote
                // image URL; anything else is passed as a local file path.
                if (img.startsWith("http")) {
                    oks.setImageUrl(img);
                    BtsdkLog.d("http img ");
                } else {
                    oks.setImagePath(img);
                    BtsdkLog.d("sdcard img ");
                }
                break;
            case APP:
                break;
            case WEB:
                // A web share requires url; the preview image is optional and is routed remote or
                // local by the same "http" prefix test.
                if (url == null || "".equals(url)) {
                    BtsdkLog.d("url = null");
                    return;
                }
                oks.setTitle(title);
                oks.setTitleUrl(url);
                oks.setText(content);
                if (img != null && !"".equals(img)) {
                    if (img.startsWith("http")) {
                        oks.setImageUrl(img);
                        BtsdkLog.d("http img ");
                    } else {
                        oks.setImagePath(img);
                        BtsdkLog.d("sdcard img ");
                    }
                }
                // url仅在微信（包括好友和朋友圈）中使用，目前设置必须设置
                oks.setUrl(url);
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(title);
                oks.setSiteUrl(url);
                break;
        }

        // Called once for the platform the user picks, after the values above are set, so anything
        // it writes to paramsToShare overrides them for that platform only.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {//新浪微博
                    BtsdkLog.d("微博进行分享·········");
                    if (shareType == ShareType.WEB) {//网页地址 预览图

                        StringBuilder sb = new StringBuilder();
                        // For Weibo web shares, the text becomes content immediately followed by
                        // url, with no separator, so the link appears in the post body.
                        sb.append(content).append(url);
                        paramsToShare.setText(sb.toString());

                    }

                } else if (QQ.NAME.equals(platform.getName())) {//QQ
                    BtsdkLog.d("QQ进行分享·········");
                    if (shareType == ShareType.PIC) {
                        // These checks read the original share arguments captured from the method,
                        // so an empty title or content gets a fixed placeholder for QQ picture
                        // shares.
                        if (title == null || "".equals(title)) {
                            paramsToShare.setTitle("分享图片");
                        }
                        if (content == null || "".equals(content)) {
                            paramsToShare.setText("分享内容");
                        }
                    }

                } else if (QZone.NAME.equals(platform.getName())) {//QQ空间
                    BtsdkLog.d("QQ进行分享·········");
                    if (shareType == ShareType.PIC) {
                        // QZone picture shares get the same placeholder title and text as QQ when
                        // those arguments are empty.
                        if (title == null || "".equals(title)) {
                            paramsToShare.setTitle("分享图片");
                        }
                        if (content == null || "".equals(content)) {
                            paramsToShare.setText("分享内容");
                        }
                    }
                }
            }
        });

        // The listener receives ShareSDK's completion, error or cancel callbacks; show then opens
        // the share dialog on the given context.
        oks.setCallback(listener);
        // 启动分享GUI
        oks.show(context);

    }
}
