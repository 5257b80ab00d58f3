/*
 * Shows a closable grid of games taken from DataManager.randomJuzhenData() through
 * GridViewItemAdapter. Tapping a cell with a non-empty id sets that id in GameUtil, records it in
 * the game history, runs the game, and then closes the dialog.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;

public class BMatrixDialog extends Dialog {

  private WeakReference<Context> mContextReference;
  private GridView gridView;
  private ImageView juzhen_close_btn;

  public BMatrixDialog(Context context) {
    super(context, R.style.CustomDialog);
    mContextReference = new WeakReference<>(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.juzhen_dialog);
    setCanceledOnTouchOutside(false);
    initView();
  }

  private void initView() {
    gridView = findViewById(R.id.juzhen_grid);
    juzhen_close_btn = findViewById(R.id.juzhen_close_btn);
    juzhen_close_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // The list is fetched each time onCreate builds the view, and the adapter gets the host
    // context from the weak reference.
    GridViewItemAdapter mAdapter = new GridViewItemAdapter(DataManager.getInstance().randomJuzhenData(), mContextReference.get());
    mAdapter.setOnJuzhenItemOnClickListener(new GridViewItemAdapter.JuzhenItemOnclickListener() {
      @Override
      public void itemClick(String id) {
        // A null or empty id skips the launch, but the dialog is still dismissed below.
        if (!TextUtils.isEmpty(id)) {
          GameUtil.getInstance().setAppId(id);
          GameUtil.getInstance().setGameHistory(id);
          GameUtil.getInstance().runGame();
        }
        dismiss();
      }
    });
    gridView.setAdapter(mAdapter);

  }
}
