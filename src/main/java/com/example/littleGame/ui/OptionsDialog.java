/*
 * A dialog that shows up to four randomly picked recommended games, plus buttons to add a desktop
 * shortcut, collect, restart and share the current game. onCreate inflates the layout, sizes and
 * fills it in initView, then asks for the shortcut permission if it has not been granted. Collect
 * state and restart are handed to an onOpListener. The listener is read during onCreate to pick
 * the initial collect icon, so setOpListener has to be called before the dialog is first shown.
 * Static helpers query the launcher's favorites provider for an existing shortcut.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionsDialog extends Dialog {
    private Animation animation;
    /**
     * Supplied by the host screen: setCollect toggles the collected state and returns the new
     * state, and getCollect reports the current one.
     */
    public interface onOpListener {
        void onRestart();
        boolean setCollect();
        boolean getCollect();
    }
    private onOpListener mOp;
    public void setOpListener(onOpListener op) {
        mOp = op;
    }

    /**
     * A weak reference; get() returns null once the activity has been collected.
     */
    private WeakReference<BaseActivity> mContextReference;
    private static final String TAG = "OptionsDialog";
    /**
     * Returned to the activity's permission result callback so it can tell this request apart from
     * others.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    public OptionsDialog(BaseActivity context) {
        super(context, R.style.CustomDialog);
        mContextReference = new WeakReference<>(context);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.opration_dialog);
        // Touches outside the dialog window do not cancel it; it closes through its buttons or
        // option_layer.
        this.setCanceledOnTouchOutside(false);

        initView();
        checkAndRequestPermissions();
    }

    /**
     * Converts dp to pixels, rounding to the nearest value by adding 0.5 before truncating: 80 dp
     * at density 2.625 gives 210.5, which is cast to 210.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private  DisplayMetrics getMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        mContextReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private void initView() {

        // At most four entries are requested; an empty list leaves the item row empty and makes
        // the panel shorter.
        List<Map<String, String>> list = DataManager.getInstance().getRandomNavigateList(4);
        LinearLayout oplinearLayour = (LinearLayout) findViewById(R.id.oplinearLayour);
        LinearLayout item_container = (LinearLayout) findViewById(R.id.item_container);
        ViewGroup.LayoutParams opParams= oplinearLayour.getLayoutParams();
        ViewGroup.LayoutParams itemParams= item_container.getLayoutParams();

        DisplayMetrics dm = getMetrics();
        int orientation = mContextReference.get().getResources().getConfiguration().orientation;
        // In landscape, both containers take the screen height in pixels as their width, so they
        // keep the portrait width instead of stretching across the long side.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            // The panel is 100 dp tall without recommendations and 180 dp with them; at density 3
            // that is 300 or 540 pixels.
            int height = 100;
            if (list.size() != 0) {
                height = 180;
            }
            opParams.width = dm.heightPixels;
            opParams.height = dip2px(mContextReference.get(),height);
            oplinearLayour.setLayoutParams(opParams);

            itemParams.width = dm.heightPixels;
            itemParams.height = dip2px(mContextReference.get(),80);
            item_container.setLayoutParams(itemParams);
        } else {
            int height = 100;
            if (list.size() != 0) {
                height = 180;
            }
            opParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            opParams.height = dip2px(mContextReference.get(),height);
            oplinearLayour.setLayoutParams(opParams);

            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParams.height = dip2px(mContextReference.get(),80);
            item_container.setLayoutParams(itemParams);
        }

        // Each recommended game becomes an Item. Tapping one registers its data, makes it the
        // current and most recent game, launches it and closes this dialog.
        for (Map<String, String> map : list) {
            Item item = new Item(mContextReference.get());
            item.setNavigateData(map);
            item.setOnClickListener(v -> {
                String gameid = map.get("id");
                DataManager.getInstance().addGameInfo(map);
                GameUtil.getInstance().setAppId(gameid);
                GameUtil.getInstance().setGameHistory(gameid);
                GameUtil.getInstance().runGame();
                close();
            });
            // A weight of 1 on every item splits the row's space evenly among them.
            item_container.addView(item, new LinearLayout.LayoutParams(itemParams.width,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        }
        // Tapping option_layer dismisses the dialog.
        findViewById(R.id.option_layer).setOnClickListener(v -> {
                    this.dismiss();
        });
        ImageView adddesktop = (ImageView) findViewById(R.id.btn_add_desktop);
        ImageView share = (ImageView) findViewById(R.id.btn_share);
        ImageView collect = (ImageView) findViewById(R.id.btn_add_collect);
        // The initial collect icon comes from the listener; without a listener, the layout's own
        // image stays.
        if(null != mOp) {
            if(mOp.getCollect() == true) {
                collect.setImageResource(R.drawable.collected);
            } else {
                collect.setImageResource(R.drawable.collect);
            }
        }
        ImageView restart = (ImageView) findViewById(R.id.btn_restart);
        adddesktop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A shortcut is created only when none named after the current game exists.
                    // The game is also added to the collection if it is not already there. Any
                    // exception is printed, and the dialog still closes.
                    if (!UUtils.hasShortcut(mContextReference.get(), GameUtil.getInstance().getGameName())) {
                       UUtils.CreateShortCut(mContextReference.get());
                    }
                    String gameid = GameUtil.getInstance().getAppId();
                    if (!GameUtil.getInstance().isGameCollect(gameid)) {
                        GameUtil.getInstance().CollectGameOrDisCollect(gameid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OptionsDialog.this.dismiss();
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(null != mOp) {
                   // The icon follows the state that setCollect returns rather than being flipped
                   // locally.
                   boolean collected = mOp.setCollect();
                   DataStatistics.onPushData( mContextReference.get() , "按钮", "游戏收藏");
                   if (collected == true) {
                        collect.setImageResource(R.drawable.collected);
                   } else {
                        collect.setImageResource(R.drawable.collect);
                   }
               }
            }
        });
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tap does nothing and the dialog stays open.
                if(null != mOp) {
                    mOp.onRestart();
                    OptionsDialog.this.dismiss();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TEST_LIU"," share onClick: ");
                OptionsDialog.this.dismiss();
                // The dialog closes before the activity's share board opens; all four arguments
                // are null.
                mContextReference.get().openShareBoard(null, null, null, null);
            }
        });
        // Press feedback is attached to three buttons; share gets none.
        setClickAction(adddesktop);
        setClickAction(collect);
        setClickAction(restart);
    }
    /**
     * Scales the view down on press and back up on release, storing each loaded animation in the
     * shared animation field. Returning false leaves the event unconsumed, so the click listeners
     * still fire.
     */
    private void  setClickAction(View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if(event.getAction()==MotionEvent.ACTION_CANCEL){

                }
                return false;
            }
        });
    }

    public void close() {
        dismiss();
    }

    /**
     * Filled by checkAndRequestPermissions with the permissions that have not been granted.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    private void checkAndRequestPermissions() {
        List<String> allPermissions = new ArrayList<>();
        allPermissions.add("com.android.launcher.permission.INSTALL_SHORTCUT");

        for (String perm : allPermissions) {
            // Only permissions that are not yet granted are requested; if all of them are granted,
            // no prompt appears.
            if (ActivityCompat.checkSelfPermission(mContextReference.get(), perm) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(perm);
            }
        }
        int sum = mNeedRequestPMSList.size();
        if (sum > 0) {
            Log.e(TAG, "checkAndRequestPermissions: 1111111111111111111");
            String[] permissions = new String[sum];
            mNeedRequestPMSList.toArray(permissions);
            // The result arrives in the activity's onRequestPermissionsResult with
            // REQUEST_PERMISSIONS_CODE.
            ActivityCompat.requestPermissions(mContextReference.get(), permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Looks up rows in the launcher favorites whose title equals the trimmed title; any matching
     * row means true. A null context, an empty title, an empty authority or a query that throws
     * all give false.
     */
    public static boolean isShortCutExist(Context context, String title) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(title))
            return result;
        String uriStr = getAuthority();
        ContentResolver contentResolver = context.getContentResolver();
        if (TextUtils.isEmpty(uriStr))
            return result;
        try {
            Cursor cursor = contentResolver.query(Uri.parse(uriStr),
                    new String[]{"title", "iconResource"}, "title=?",
                    new String[]{title.trim()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "isShortCutExist:" + e.getMessage());
        }
        return result;
    }

    /**
     * Picks the launcher settings provider by SDK level: the original launcher below 8, launcher2
     * from 8 to 19, and launcher3 above that. For example, SDK 29 gives the launcher3.settings
     * favorites URI with notify=true.
     */
    public static String getAuthority() {
        String authority;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 8) {
            authority = "com.android.launcher.settings";
        } else if (sdkInt <= 19) {
            authority = "com.android.launcher2.settings";
        } else {
            authority = "com.android.launcher3.settings";
        }
        return "content://" + authority + "/favorites?notify=true";
    }

    /**
     * Explains the shortcut permission. Confirming closes the dialog and opens the app's
     * permission page through UUtils; cancelling only closes it.
     */
    private void permissionTipsDialog() {
        PermissionDialog dialog = new PermissionDialog(mContextReference.get());
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                UUtils.OpenPermissionPage(mContextReference.get());
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
