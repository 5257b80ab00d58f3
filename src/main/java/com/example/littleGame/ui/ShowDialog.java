/*
 * Builds and shows a two-button FamilyDialog with a message and forwards the button presses to one
 * OnBottomClickListener. Both overloads take the same steps; the second only lets the caller pick
 * the confirm label in place of "确定", and cancel is always "取消".
 */
package com.example.littleGame.ui;

import android.content.Context;

public class ShowDialog {

    public void show(Context ctx, String msg,OnBottomClickListener onBottomClickListener) {
        FamilyDialog customDialog = new FamilyDialog(ctx);
        customDialog.setMessage(msg);
        customDialog.setYesOnClickListener("确定", new FamilyDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                // The callback runs before dismiss; a null listener is allowed, and then the
                // button only closes the dialog.
                if(onBottomClickListener!=null){
                    onBottomClickListener.positive();
                }
                customDialog.dismiss();
            }
        });
        customDialog.setNoOnClickListener("取消", new FamilyDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                if(onBottomClickListener!=null){
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        // Each call creates a new dialog and keeps no reference to it, so repeated calls open
        // separate dialogs.
        customDialog.show();
    }

    public void show(Context ctx, String msg, String yesText ,OnBottomClickListener onBottomClickListener ) {
        FamilyDialog customDialog = new FamilyDialog(ctx);
        customDialog.setMessage(msg);
        // Only this label differs from the first overload.
        customDialog.setYesOnClickListener(yesText, new FamilyDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                if(onBottomClickListener!=null){
                    onBottomClickListener.positive();
                }
                customDialog.dismiss();
            }
        });
        customDialog.setNoOnClickListener("取消", new FamilyDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                if(onBottomClickListener!=null){
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * positive is called on confirm and negative on cancel, each just before the dialog is
     * dismissed.
     */
    public static interface OnBottomClickListener {
        /**
         * positive
         */
        public void positive();

        /**
         * negative
         */
        public void negative();
    }
}
