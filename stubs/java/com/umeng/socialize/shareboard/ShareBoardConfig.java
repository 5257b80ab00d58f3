// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: share board settings
// (only the dismiss listener is kept).
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    private PopupWindow.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }
}
