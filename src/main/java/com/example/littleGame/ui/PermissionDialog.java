/*
 * A centred modal dialog with a yes and a no image button and one message line, built on a custom
 * dialog style. Callers set the message and the click callbacks before the first show(), because
 * onCreate copies the message into its view only once. onCreate then inflates the layout, finds
 * the views, wires a press animation and click forwarding on both buttons, and centres the window.
 * The constructing Activity is held only weakly and is read back only to get display metrics.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;

public class PermissionDialog extends Dialog {
    private WeakReference<Activity> mContextReference;
    private Window window = null;
    private ImageView no;
    private ImageView yes;
    private TextView message;
    private String messageStr;
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;
    private String yesStr;
    private String noStr;
    /**
     * Shared by both buttons' touch handlers; each press or release replaces it with a freshly
     * loaded animation.
     */
    private Animation animation;
    private String titleStr;

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The cast throws ClassCastException unless the context is an Activity, so an application
        // context cannot be passed here.
        mContextReference = new WeakReference<Activity>((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        // Touches outside the dialog no longer close it; cancelable is not changed, so the back
        // key still can.
        setCanceledOnTouchOutside(false);
        // initView must come first, since initData and initEvent dereference the views it finds.
        initView();
        initData();
        initEvent();
        windowDeploy();
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // If the Activity has already been collected, get() returns null and this line throws
        // NullPointerException.
        mContextReference.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        message = findViewById(R.id.tips);
    }


    private void initData() {
        // When no message was set, the layout's own text stays; a message set after onCreate is
        // not shown, because this runs once.
        if (messageStr != null) {
            message.setText(messageStr);
        }
    }

    private void initEvent() {
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scales down on press and back up on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                }
                // Returning false leaves the event unconsumed, so the view's click listener below
                // still fires.
                return false;
            }
        });
        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                }
                return false;
            }
        });
        // Clicks only forward to the callback; the dialog stays open unless the callback dismisses
        // it, and with no callback a click does nothing.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果设置了按钮监听，则进行监听
                if (noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果设置了按钮监听，则进行监听
                if (yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
            }
        });
    }

    private void windowDeploy() {
        window = getWindow(); //得到对话框
        window.setGravity(Gravity.CENTER);
    }

    /**
     * A null label keeps the earlier yesStr, but the listener is always replaced, so passing null
     * clears the callback.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text is
     * only recorded in titleStr.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    /**
     * Must be called before the first show(), because initData reads messageStr only when the
     * dialog is created.
     */
    public void setMessage(String message) {
        messageStr = message;
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    public interface onYesOnClickListener {
        void onYesClick();
    }
}
