/*
 * Extends the X5 WebChromeClient so a page can play video fullscreen and pick files.
 * onShowCustomView moves the page's video view into the video container and hides the normal
 * layout; onHideCustomView reverses this and tells the web view through the saved callback, and a
 * non-null videoView marks the fullscreen state both check. For file input, onShowFileChooser
 * stores the page's callback and launches a system picker; the host Activity must forward
 * onActivityResult to onResult, which delivers the picked Uri or null and clears the callback.
 * setContext must receive an Activity before any chooser can open.
 */
package com.example.littleGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

// 支持网页视频全屏和选择文件的 WebChromeClient
public class VideoEnabledWebChromeClient extends WebChromeClient {
    private static final String TAG = "VideoEnabledWebChrome";
    /**
     * Marks the picker's result so onResult can tell it apart from the Activity's other results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 0x6001;

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private View videoView;
    private IX5WebChromeClient.CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    /**
     * Must be an Activity for the file chooser; onShowFileChooser checks this on every call.
     */
    private Context mContext;
    /**
     * The page's pending file request; at most one is kept at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    // nonVideoView: 平时显示的布局; videoView: 全屏视频的容器; loadingView: 视频加载时显示 (可为null); webView 不需要保存
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // A second request while already fullscreen is declined by hiding the new view at once,
        // and the first view stays.
        if (videoView != null) {
            // 已经在全屏
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        // Hides the normal content while the video fills the container.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; handling is the same as the two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Not fullscreen means nothing to undo, so repeated hide calls are harmless.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // Tells the web view its custom view is gone.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        // Clearing both resets the state so the next onShowCustomView is accepted.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view the parent class's default is returned.
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    // 网页选择文件: 保存回调, 打开系统的文件选择
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (!(mContext instanceof Activity)) {
            Log.e(TAG, "onShowFileChooser: 没有Activity");
            // Returning false tells the web view that no chooser was shown.
            return false;
        }
        // An earlier request still waiting is answered with null so it does not stay pending once
        // its callback is replaced.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    // Activity的onActivityResult转过来: 把选中的文件交给网页
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or no pending request, are ignored, so the Activity can forward
        // every result here.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) return;
        // A canceled result or missing data gives null, which the page receives as no file;
        // otherwise only the single Uri from getData is passed on.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFilePathCallback = null;
    }
}
