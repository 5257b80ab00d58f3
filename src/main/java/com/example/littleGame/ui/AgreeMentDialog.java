/*
 * Shows a two-step consent dialog. The first panel, layout_xieyi, links to two protocol pages and
 * has two buttons, next and text_quit, each of which records a choice through GameUtil and can
 * swap in the second panel, layout_next. That panel's confirm button asks the hosting activity to
 * check and request permissions and then closes the dialog. Touching outside does not cancel it,
 * so the buttons are the only way through.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.PermissionActivity;
import com.example.littleGame.PermissionActivityLand;
import com.example.littleGame.game.GameUtil;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.ProtocolWebViewActivity;

public class AgreeMentDialog extends Dialog {

  /**
   * Held weakly so the dialog does not keep its host alive; every click handler calls get() again
   * at click time.
   */
  private WeakReference<Context> mContextReference;
  private RelativeLayout layout_xieyi;
  private RelativeLayout layout_next;
  private TextView text_pri;
  private Button text_quit;
  private TextView text_user;
  private Button next;
  private Button confirm;

  public AgreeMentDialog(Context context) {
    super(context, R.style.CustomDialog);
    mContextReference = new WeakReference<>(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_agreement);
    // Touching outside must not dismiss the dialog, so the user has to pick a button.
    setCanceledOnTouchOutside(false);
    initView();
  }

  private void initView() {
    layout_xieyi = findViewById(R.id.xieyi_shuoming);
    layout_next = findViewById(R.id.xieyi_next);
    text_pri = findViewById(R.id.text_private);
    text_user = findViewById(R.id.text_user);
    text_quit = findViewById(R.id.text_quit);
    next = findViewById(R.id.confirm_button);
    confirm = findViewById(R.id.confirm2_button);
    next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The accept choice is saved before the panels swap; the dialog stays open until confirm
        // is pressed.
        GameUtil.getInstance().saveUserAgreementStaus();
        layout_xieyi.setVisibility(View.INVISIBLE);
        layout_next.setVisibility(View.VISIBLE);
      }
    });

    text_pri.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The protocolType extra picks the page: 2 for text_pri, 1 for text_user. Any exception,
          // such as ActivityNotFoundException, is caught and shown as a short toast instead.
          Intent intent = new Intent(mContextReference.get(), ProtocolWebViewActivity.class);
          intent.putExtra("protocolType", 2);
          mContextReference.get().startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(mContextReference.get(), "展示用户协议失败 类型2", Toast.LENGTH_SHORT).show();
        }
      }
    });
    text_user.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent(mContextReference.get(), ProtocolWebViewActivity.class);
          intent.putExtra("protocolType", 1);
          mContextReference.get().startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(mContextReference.get(), "展示用户协议失败 类型1", Toast.LENGTH_SHORT).show();
        }
      }
    });
    text_quit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The reject time is saved on every tap, but the switch to the second panel happens only
        // when the host is an Activity; otherwise the first panel stays visible.
        GameUtil.getInstance().saveRejectUserAgreementTime();
        if (mContextReference.get() instanceof Activity) {
          layout_xieyi.setVisibility(View.INVISIBLE);
          layout_next.setVisibility(View.VISIBLE);
        }
      }
    });
    confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Host types are tried in order: BaseActivity, PermissionActivity, then
        // PermissionActivityLand, and only the first match is asked for permissions. Any other
        // context asks for nothing.
        if (mContextReference.get() instanceof Activity) {
          if (mContextReference.get() instanceof BaseActivity) {
            ((BaseActivity) mContextReference.get()).checkAndRequestPermissions();
          } else if (mContextReference.get() instanceof PermissionActivity) {
            ((PermissionActivity) mContextReference.get()).checkAndRequestPermissions();
          } else if (mContextReference.get() instanceof PermissionActivityLand){
            ((PermissionActivityLand)mContextReference.get()).checkAndRequestPermissions();
          }
        }
        // Runs whether or not a permission request was made.
        dismiss();
      }
    });
  }
}
