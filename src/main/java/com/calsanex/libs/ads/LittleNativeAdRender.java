/*
 * Renders a native ad for LittleNativeAd into one FrameLayout that is reused across renders.
 * createView hands back that cached layout, detached from any earlier parent. renderAdView empties
 * it and then adds either the express ad's own media view or an icon, a logo and a title. When the
 * stored context is an Activity that is not finishing, it also adds a close button and label.
 * Views the ad should treat as clickable are collected in mClickView for the caller to pass to
 * prepare(), and setOnlyId sets which ad the close button removes through AdsHelper.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LittleNativeAdRender implements ATNativeAdRenderer<CustomNativeAd> {
    /**
     * Child views are built with this context rather than the one given to createView; the close
     * button needs it to be an Activity.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Rebuilt on every renderAdView call; the close button and its label are never added to it.
     */
    List<View> mClickView = new ArrayList<>();
    private String mOnlyId = "";
    public List<View> getClickView() {
        return mClickView;
    }
    public void setOnlyId(String onlyId){
        mOnlyId = onlyId;
    }
    public LittleNativeAdRender(Context context) {
        mWeakReference = new WeakReference<Context>(context);
    }

    /**
     * Built once by createView and reused for every later ad rendered with this renderer.
     */
    View mDevelopView;

    @Override
    public View createView(Context context, int networkType) {
        //复用缓存的视图，复用前先从原来的父布局中移除
        if (mDevelopView == null) {
            mDevelopView = new FrameLayout(context);
        }
        // A view can have only one parent, and adding it to a new one while attached throws
        // IllegalStateException, so it is detached first.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }

        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        // Cleared so views from the previous ad are not registered as clickable for the new one.
        mClickView.clear();
        //复用的视图里先清掉上一个广告的内容
        ((FrameLayout) mDevelopView).removeAllViews();

        // Express ads provide a complete view of their own, so only the media view is added and
        // made clickable.
        if (ad.isNativeExpress()) {
            //Express ad: use the media view
            View mediaView = ad.getAdMediaView();
            ((FrameLayout) mDevelopView).addView(mediaView);

            mClickView.add(mediaView);
        } else {
            ATNativeImageView iconView = new ATNativeImageView(mWeakReference.get());

            // The icon URL is preferred and the main image is the fallback, both scaled to the
            // square ad size; if both are empty the image view is still added, but empty.
            if (!TextUtils.isEmpty(ad.getIconImageUrl())) {
                iconView.setImage(ad.getIconImageUrl(), AdConst.LITTLE_NATIVE_SIZE, AdConst.LITTLE_NATIVE_SIZE);
            } else if (!TextUtils.isEmpty(ad.getMainImageUrl())) {
                iconView.setImage(ad.getMainImageUrl(), AdConst.LITTLE_NATIVE_SIZE, AdConst.LITTLE_NATIVE_SIZE);
            }

            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(AdConst.LITTLE_NATIVE_SIZE, AdConst.LITTLE_NATIVE_SIZE);
            iconLayoutParams.gravity = Gravity.CENTER;
            iconView.setLayoutParams(iconLayoutParams);
            ((FrameLayout) mDevelopView).addView(iconView);


            //Logo
            ATNativeImageView logoView = new ATNativeImageView(mWeakReference.get());

            // Uses the network's ad-choice icon when one is given, otherwise a bundled logo
            // drawable.
            if (!TextUtils.isEmpty(ad.getAdChoiceIconUrl())) {
                logoView.setImage(ad.getAdChoiceIconUrl());
            } else {
                logoView.setImageResource(R.drawable.ad_logo);
            }

            ((FrameLayout) mDevelopView).addView(logoView);

            //Title
            TextView titleView = new TextView(mWeakReference.get());
            titleView.setText(ad.getTitle());
            ((FrameLayout) mDevelopView).addView(titleView);

            mClickView.add(iconView);
            mClickView.add(titleView);
            mClickView.add(logoView);
        }

        //Close button
        if (mWeakReference.get() instanceof Activity) {
            Activity activity = (Activity) mWeakReference.get();
            if (!activity.isFinishing()) {
                ImageView closeView = new ImageView(mWeakReference.get());

                // A 40 by 40 pixel area at the top, 160 pixels from the left edge of the ad
                // layout.
                FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(40, 40);
                mLayoutParams.topMargin = 0;
                mLayoutParams.leftMargin = 160;
                closeView.setLayoutParams(mLayoutParams);
                closeView.setImageResource(R.drawable.btn_close);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the ad by the ID set through setOnlyId, which is the empty
                        // string if it was never set.
                        AdsHelper.destoryNativeAd(mOnlyId);
                    }
                });
                ((FrameLayout) mDevelopView).addView(closeView);
                TextView closeText = new TextView(mWeakReference.get());
                closeText.setText("关闭");
                closeText.setGravity(Gravity.CENTER);
                // A copy of the same params puts the centred label exactly over the close image.
                closeText.setLayoutParams(new FrameLayout.LayoutParams(mLayoutParams));
                ((FrameLayout) mDevelopView).addView(closeText);
            }
        }
    }
}
