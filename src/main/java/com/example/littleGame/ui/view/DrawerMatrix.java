/*
 * A slide-out side panel placed over a given root view: a full-size touch layer plus an inflated
 * drawer whose handle image stays visible at the left edge while the rest is off screen.
 * Positioning and touch wiring wait for a post, so widths are already measured. Releasing a touch
 * on the handle toggles the drawer with a 600 ms linear slide, dragging moves the handle
 * vertically, and clicking the touch layer or any game item closes it. isShowDrawer and isMoveing
 * are shared by every path, and the second keeps a new toggle from starting mid-animation.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.UIHelper;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class DrawerMatrix {
    private String TAG = "DrawerMatrix";
    /**
     * True from the moment an opening slide starts until a closing one starts.
     */
    private boolean isShowDrawer = false;
    public RelativeLayout touchLayout;
    public RelativeLayout matrix_parent;
    public LinearLayout matrix_list;
    public ImageView title;
    /**
     * Set when a slide starts and cleared only in onAnimationEnd; while set, moveDrawer returns at
     * once.
     */
    private boolean isMoveing = false;
    private Context mContext;
    private WeakReference<Context> mContextReference;
    public DrawerMatrix(Context context, ViewGroup rootView) {
        mContextReference = new WeakReference<Context>(context);
        touchLayout = new RelativeLayout(context);
        rootView.addView(touchLayout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // The touch layer was added first, so the inflated drawer sits above it and gets its
            // own touches.
            LayoutInflater.from(context).inflate(R.layout.drawer_matrix,rootView,true);
            matrix_parent = (RelativeLayout) rootView.findViewById(R.id.matrix_parent);
            matrix_list = (LinearLayout) rootView.findViewById(R.id.matrix_list);
            title = (ImageView) rootView.findViewById(R.id.title);
            // A long-clickable view's onTouchEvent consumes ACTION_DOWN, so the handle's listener
            // keeps getting MOVE and UP even though it returns false.
            title.setLongClickable(true);
            // Posting defers the setup until after layout, when getWidth and getHeight return real
            // sizes rather than 0.
            matrix_parent.post(new Runnable() {
                @Override
                public void run() {
                    initPostion();
                    initEvents();
                }
            });
    }

    public void initPostion(){
        // Shifts the panel left by its width minus the handle's width, so only the handle strip
        // shows: a 400 px panel with a 60 px handle gets x = -340.
        matrix_parent.setX(-(matrix_parent.getWidth()-title.getWidth()));
        title.setY((title.getHeight()/2));
    }

    public void initEvents(){
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Every ACTION_UP toggles, including one that ends a drag.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    moveDrawer();
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    View parent = (View) v.getParent();
                    int parentHeightHalf = parent.getHeight()/2;
                    int viewHeight = v.getHeight();
                    // The handle's y follows the finger, offset by half the parent's height, then
                    // clamped between half the handle's height and the parent's height minus 1.5
                    // handle heights. With parent 1000 and handle 100, raw y 300 gives -100,
                    // clamped to 50; raw y 1400 gives 1000, clamped to 850.
                    int moveY = (int) (event.getRawY()-parentHeightHalf+viewHeight);
                    if (moveY<viewHeight/2){
                        moveY = viewHeight/2;
                    }
                    int height = parent.getHeight()-viewHeight-viewHeight/2;
                    if (moveY>height){
                        moveY = height;
                    }
                    v.setY(moveY);
                    Log.d(TAG, "onTouch: "+moveY);
                }
                return false;
            }
        });
        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        // Kept invisible while closed, since invisible views get no touches and the views beneath
        // stay usable.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer(){
        if(isShowDrawer){
            moveDrawer();
        }
    }

    private void moveDrawer(){
        if (isMoveing){
            return;
        }
        Animation animation;
        int duration = 600;
        int targetX = 0;
        // The hidden part of the panel, the same offset initPostion uses.
        int width = matrix_parent.getWidth()-title.getWidth();
        if (isShowDrawer){
            targetX = -width;
            // TranslateAnimation takes deltas from the current x, which is 0 while open, so this
            // slides from 0 to -width.
            animation = new TranslateAnimation(matrix_parent.getX(),targetX,0,0);
        }else{
            targetX = 0;
            // The panel rests at x = -width while closed, so a delta of 0 to +width brings it to 0
            // on screen.
            animation = new TranslateAnimation(0,width,0,0);
        }
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        int finalTargetX = targetX;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                matrix_parent.clearAnimation();
                // The animation only moves the drawing; clearing it and setting x makes the real
                // position match what fill-after showed.
                matrix_parent.setX(finalTargetX);
                isMoveing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        matrix_parent.startAnimation(animation);
        // Uses the state before the flip: opening hides the handle and shows the touch layer, and
        // closing reverses both.
        title.setVisibility(isShowDrawer?View.VISIBLE:View.INVISIBLE);
        touchLayout.setVisibility(isShowDrawer?View.INVISIBLE:View.VISIBLE);
        // Both the flip and the lock take effect before the slide can end, since all of this runs
        // on the UI thread.
        isShowDrawer = !isShowDrawer;
        isMoveing = true;
    }

    public void setNavigateDatas(List<Map<String, String>> datas){
        Context context = mContextReference.get();
        // Adds one Item per map to matrix_list, each 80 by 80 dp, centred, with weight 1; datas
        // must be non-null.
        for(Map<String,String> map:datas){
            Item item = new Item(mContextReference.get());
            item.setNavigateData(map);
            // A click closes the drawer first, then passes the map's "id" to DataManager and
            // GameUtil and runs the game.
            item.setOnClickListener(view ->{
                closeDrawer();
                String appid = map.get("id");
                DataManager.getInstance().addGameInfo(map);
                GameUtil.getInstance().setAppId(appid);
                GameUtil.getInstance().setGameHistory(appid);
                GameUtil.getInstance().runGame();
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.dip2px(context, 80), UIHelper.dip2px(context, 80),1);
            layoutParams.gravity = Gravity.CENTER;
            matrix_list.addView(item,layoutParams);
        }
    }
}
