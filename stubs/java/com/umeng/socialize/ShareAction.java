// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: the share board shows
// nothing and is dismissed at once (a test's own setTestBoardClick makes the user pick a platform
// first); a share logs what it would send and reports onError (no WeChat here). Answers arrive
// on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private static final String TAG = "ShareAction";
    private static SHARE_MEDIA sTestBoardClick;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private ShareBoardlistener mBoardListener;
    private UMWeb mWeb;

    // 只由测试调用: 下一次打开的面板上用户先点这个平台, 面板再关闭
    public static void setTestBoardClick(SHARE_MEDIA platform) {
        sTestBoardClick = platform;
    }

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    // 分享: 先 onStart, 再 onError (没有安装微信)
    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final UMShareListener listener = mListener;
        if (mWeb != null) {
            Log.i(TAG, "share " + platform + ": " + mWeb.getTitle() + " | " + mWeb.getDescription() + " | "
                    + (mWeb.getThumbImage() == null ? null : mWeb.getThumbImage().toUrl()));
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, new Throwable("错误码：2008 错误信息：没有安装应用 (" + platform + ")"));
            }
        });
    }

    // 打开分享面板: 什么都不显示, 直接关闭 (面板的关闭监听会被调用)
    public void open(ShareBoardConfig config) {
        final PopupWindow.OnDismissListener listener = config == null ? null : config.getOnDismissListener();
        final SHARE_MEDIA click = sTestBoardClick;
        final ShareBoardlistener boardListener = mBoardListener;
        sTestBoardClick = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (click != null && boardListener != null) {
                    boardListener.onclick(null, click);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
