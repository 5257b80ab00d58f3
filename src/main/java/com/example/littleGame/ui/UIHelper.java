/*
 * Static helpers that post drawer and dialog creation onto an Activity's UI thread and convert
 * between dp and pixels using the display density.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.DrawerMatrix;

import java.util.List;
import java.util.Map;

public class UIHelper {
    public static void ShowDrawerMatrix(Activity activity, ViewGroup rootView){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is fetched inside the runnable, so this DataManager call also runs on
                // the UI thread.
                List<Map<String, String>> randomNavigateList = DataManager.getInstance().getRandomNavigateList(4);
                if (randomNavigateList.size() > 0) {
                    new DrawerMatrix(activity, rootView).setNavigateDatas(randomNavigateList);
                }else{
                    // An empty list gives a long toast instead of a drawer, and the toast is
                    // skipped while the Activity is finishing.
                    if(!activity.isFinishing()) {
                        Toast.makeText(activity, "矩阵数据为空, 无法创建抽屉矩阵!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public static void ShowBMatrixDialog(Activity activity){
        // The check runs on the calling thread before the flag update below, so it sees the old
        // flag; the update happens whether or not the dialog is shown.
        if(GameUtil.getInstance().isShowBMatrixDialog()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new BMatrixDialog(activity).show();
                }
            });
        }
        GameUtil.getInstance().updateDayTimeFlag();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp: 55 px at density 2.75 gives 20 + 0.5, so 20.
        return (int) (pxValue / scale + 0.5f);
    }
}
