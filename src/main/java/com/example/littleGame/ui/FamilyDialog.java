/*
 * Shows a centered dialog with a row of navigation items built from
 * DataManager.getRandomNavigateList(5). Tapping an item stores its map, sets its "id" as the app
 * id, records it in the history, runs the game, and dismisses the dialog. The yes and no image
 * buttons scale down on press and back up on release, and their clicks go to callbacks registered
 * with setYesOnClickListener and setNoOnClickListener. Those callbacks are read at click time, so
 * they can be set before or after the dialog is shown. onCreate builds the views, then wires the
 * events, then centers the window.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.Item;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class FamilyDialog extends Dialog {

  private ImageView yes, no;
  private TextView message;

  private String titleStr;
  private String messageStr;
  private String yesStr, noStr;// 默认文本

  private onNoClickListener noOnClickListener;
  private onYesOnClickListener yesOnClickListener;
  private Window window = null;
  /**
   * Shared by both touch listeners and replaced on every press or release.
   */
  private Animation animation;
  /**
   * Must hold an Activity, because getMetrics casts it.
   */
  private WeakReference<Context> mContextReference;

  public interface onYesOnClickListener {
    void onYesClick();
  }

  public interface onNoClickListener {
    void onNoClick();
  }

  public FamilyDialog(Context context) {
    super(context, R.style.CustomDialog);
    mContextReference = new WeakReference<>(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_dialog_family);
    setCanceledOnTouchOutside(false);
    initView();
    initData();
    initEvent();
    windowDeploy();
  }

  private DisplayMetrics getMetrics() {
    DisplayMetrics dm = new DisplayMetrics();
    // A host that is not an Activity throws ClassCastException here. The default display's metrics
    // are copied into dm.
    Activity activity = (Activity) mContextReference.get();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm;
  }

  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
    // 80dp at density 2.75 gives 220.5, which becomes 220.
    return (int) (dpValue * scale + 0.5f);
  }

  private void initView() {
    yes = findViewById(R.id.yes);
    no = findViewById(R.id.no);
    message = findViewById(R.id.message);
    LinearLayout itemContainer = findViewById(R.id.item_container);
    List<Map<String, String>> mapList = DataManager.getInstance().getRandomNavigateList(5);
    ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
    DisplayMetrics metrics = getMetrics();
    int orit = mContextReference.get().getResources().getConfiguration().orientation;    //当前屏幕方向(获取竖横屏切换状态)
    // In portrait the row fills the width. In landscape its width is set to heightPixels, the
    // display's shorter side, so it stays about as wide as in portrait. Either way the row is 80dp
    // high.
    if (orit == Configuration.ORIENTATION_PORTRAIT) {
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = dip2px(mContextReference.get(), 80);
      itemContainer.setLayoutParams(layoutParams);
    } else {
      layoutParams.width = metrics.heightPixels;
      layoutParams.height = dip2px(mContextReference.get(), 80);
      itemContainer.setLayoutParams(layoutParams);
    }
    for (Map<String, String> map : mapList) {
      Item item = new Item(mContextReference.get());
      item.setNavigateData(map);
      // The map is captured per item, so each click launches that item's own "id".
      item.setOnClickListener(v -> {
        String id = map.get("id");
        // The whole map is handed to DataManager before the id is set and the game runs.
        DataManager.getInstance().addGameInfo(map);
        GameUtil.getInstance().setAppId(id);
        GameUtil.getInstance().setGameHistory(id);
        GameUtil.getInstance().runGame();
        dismiss();
      });
      // Weight 1 on every item makes the items share the row equally.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
      itemContainer.addView(item, params);
    }
  }

  private void initEvent() {
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (yesOnClickListener != null) {
          yesOnClickListener.onYesClick();
        }
      }
    });
    // Returning false leaves the event unconsumed, so the click listener above still fires after
    // the scale-down and scale-up animations play.
    yes.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          animation = AnimationUtils.loadAnimation(view.getContext(),
              R.anim.scale_down);
          view.startAnimation(animation);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          animation = AnimationUtils.loadAnimation(view.getContext(),
              R.anim.scale_up);
          view.startAnimation(animation);
        }
        motionEvent.getAction();
        return false;
      }
    });
    no.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          animation = AnimationUtils.loadAnimation(view.getContext(),
              R.anim.scale_down);
          view.startAnimation(animation);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          animation = AnimationUtils.loadAnimation(view.getContext(),
              R.anim.scale_up);
          view.startAnimation(animation);
        }
        motionEvent.getAction();
        return false;
      }
    });
    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (noOnClickListener != null) {
          noOnClickListener.onNoClick();
        }
      }
    });
  }

  private void windowDeploy() {
    // Called after setContentView in onCreate, so the dialog window exists and can be centered.
    window = getWindow(); // 得到对话框
    window.setGravity(Gravity.CENTER); // 设置对话框位置
  }

  // 设置确定按钮
  public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
    // A null str keeps the previous text. The listener is always replaced, and passing null turns
    // the callback off because the click handler checks for null.
    if (str != null) {
      yesStr = str;
    }
    this.yesOnClickListener = onYesOnClickListener;
  }

  // 设置取消按钮
  public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
    if (str != null) {
      noStr = str;
    }
    this.noOnClickListener = onNoClickListener;
  }

  public void setTitle(String title) {
    titleStr = title;
  }

  public void setMessage(String message) {
    messageStr = message;
  }

  private void initData() {
  }
}
