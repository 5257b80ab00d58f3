/*
 * Shows a loading overlay inside a host container, animates it, downloads a game package, unzips
 * it into the app's games folder and launches the game. The public load stores the url, path and
 * game id, then queues a download through Downloader. The download handler sends progress to the
 * bar and, on success, passes the cached file name to downloadComplete, which unzips
 * asynchronously and calls startMiniGame. startMiniGame, and doUnzipRunGame when its unzip
 * succeeds, end in quit, which sets isQuit and removes the overlay on the UI thread. isQuit is
 * shared with the unzip callback, so quitting before the unzip finishes keeps the game from
 * starting.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.txmjmxhc.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {
    private final String TAG = "LoadingDialog";
    private View mView;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private ImageView img = null;
    private ViewGroup parent;
    /**
     * The two effect frames that the fade loop in animation() alternates between; effectImageIndex
     * is the index last shown, and -1 before the first pass.
     */
    private int[] images = {R.drawable.icon_effect1, R.drawable.icon_effect2};
    private int effectImageIndex = -1;

    /**
     * Set by the public load and read by the callbacks: url marks the finished download, gameid
     * picks the game to run, and path is handed to Downloader together with url.
     */
    private String url;
    private String gameid;
    private String path;
    private AnimationDrawable animationDrawable;
    /**
     * Set by quit and checked in the unzip callback, so a dismissed overlay does not launch the
     * game.
     */
    private boolean isQuit = false;
    private final int MAX_TRY_LOAD_COUNT = 3;
    private int CUR_LOAD_COUNT = 1;

    /**
     * A weak reference does not keep the activity reachable; get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Activity> mContextReference;
    
    public LoadingDialog(Activity activity, ViewGroup view) {
        mContextReference = new WeakReference<>(activity);
        // With a non-null root, View.inflate attaches the layout to view and returns view itself,
        // so mView is the host container and the child views can be found through the activity.
        mView = View.inflate(activity, R.layout.loading_view_diakog, view);
        mView.setVisibility(View.VISIBLE);
        parent = view;
        // initView depends on the layout already being attached, because it looks up every view
        // through the activity.
        initView();
    }
    

    private void initView() {
        img = (ImageView) mContextReference.get().findViewById(R.id.loading_img);
        mBar = (ProgressBar) mContextReference.get().findViewById(R.id.pb_main_download);
        tx = (TextView) mContextReference.get().findViewById(R.id.loading_label);

        View btn_game_panel_quit = mContextReference.get().findViewById(R.id.btn_game_panel_quit);
        View lading_view = mContextReference.get().findViewById(R.id.lading_view);
        if (btn_game_panel_quit != null) {
            btn_game_panel_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
        }
        // Consuming every touch on the overlay keeps taps from reaching the views beneath it while
        // loading.
        if (lading_view != null) {
            lading_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        /**1. 加载动画用的资源 */
        Animation rotate_animation = AnimationUtils.loadAnimation(mContextReference.get(), R.anim.rotate_anim);

        /**2. 动画插值器｜动画的播放规律 */
        LinearInterpolator interpolator = new LinearInterpolator();
        // A linear interpolator makes the spinner run at a constant rate, with no easing at the
        // ends of each cycle.
        rotate_animation.setInterpolator(interpolator);

        /**3. 设置动画的动画集｜动画的播放效果 */
        rotate_animation.setFillAfter(false);

        /**3. 动画的播放时间 */
        rotate_animation.setStartOffset(0);

        /**4. 动画的执行 */
        if (rotate_animation != null ) {
            ImageView view = (ImageView) mContextReference.get().findViewById(R.id.loading_img_effect);
            if (view != null) {
                view.startAnimation(rotate_animation);
            }
        }

        // Starts the self-repeating fade loop on the second effect image.
        animation();

        /** 文字上下晃动 */
        ImageView view = (ImageView) mContextReference.get().findViewById(R.id.loading_img);
        // Moves the label image 50 pixels up over one second; with REVERSE and INFINITE it then
        // moves back down and repeats indefinitely.
        TranslateAnimation upDownAnimation = new TranslateAnimation(0,0,0,-50);
        upDownAnimation.setDuration(1000);
        upDownAnimation.setRepeatMode(Animation.REVERSE);
        upDownAnimation.setRepeatCount(Animation.INFINITE);
        upDownAnimation.setInterpolator(interpolator);
        view.setAnimation(upDownAnimation);
    }

    /**
     * Each pass fades the effect image out over 800 ms. As soon as that fade starts, the image is
     * swapped to the next frame and an 800 ms fade-in replaces the fade-out on the view. The end
     * of the fade-in calls animation() again, so the cycle keeps repeating.
     */
    private void animation() {
        //获取控件
        final ImageView img = (ImageView) mContextReference.get().findViewById(R.id.loading_img_effect_ani);
        //设置相关属性
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setFillAfter(true);
        animation.setDuration(800);
        img.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Wraps the index so the frames alternate: -1 becomes 0, 0 becomes 1, and 1 is
                // reset to -1 and becomes 0 again.
                if (effectImageIndex >= 1) {
                    effectImageIndex = -1;
                }
                img.setImageResource(images[++effectImageIndex]);
                AlphaAnimation animation1 = new AlphaAnimation(0, 1);
                animation1.setFillAfter(true);
                animation1.setDuration(800);
                img.startAnimation(animation1);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    
    /**
     * Public entry point: stores the download arguments in the fields the callbacks read, then
     * queues the download.
     */
    public void load(String gurl, String gpath, String appID) {
        gameid = appID;
        url = gurl;
        path = gpath;
        CUR_LOAD_COUNT = 0;
        load();
    }
    private void load() {
        CompletionHandler downloadHandler = new CompletionHandler() {
            @Override
            public void complete(Object retValue) {
                // A non-null value is the downloaded file name; null means the download failed.
                if (null != retValue) {
                    //做一次判空。
                    if (!(mContextReference.get() instanceof Activity) || mContextReference.get() == null || mContextReference.get().isFinishing()) {
                        return;
                    }
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包完成");
                    downloadComplete(String.valueOf(retValue), gameid);
                } else {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包失败");
                    loadFail();
                }
            }

            @Override
            public void setProgressData(Object value) {
                String strValue = String.valueOf(value);
                // Progress arrives as an arbitrary object; its text is parsed as a float and
                // truncated, so "45.7" becomes 45.
                int progress = (int) Float.parseFloat(strValue);
                updateLoadProgress(progress);
            }

            @Override
            public void complete() {

            }
        };
        Downloader.addLoadTask( path, url, downloadHandler, true);
    }
    /**
     * Posts to the UI thread because views may only be changed there. At 90 percent or more, the
     * label switches to the unzipping text before the unzip actually starts.
     */
    private void updateLoadProgress(final  int progress) {
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBar.setProgress(progress);
                if(progress >= 90) {
                    tx.setText(R.string.loadingbar_jieya);
                }
            }
        });
    }
    public void  setText(String txt) {
        tx.setText(txt);
    }
    private void downloadComplete(String file_name, String gameID) {
        CompletionHandler unzipHandler = new CompletionHandler() {

            @Override
            public void complete(Object ret) {
                // The unzip callback passes an error description on failure and null on success.
                if(null != ret) {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包失败");
                    unZipFail( String.valueOf(ret));
                } else {
                    // quit() may have run during the unzip; if so, nothing below runs: no launch,
                    // no cache cleanup and no version update.
                    if (isQuit) return;
                    GameUtil.getInstance().updateQuietDownloadOkList(url);
                    startMiniGame();
                    // After the launch, the caches folder is deleted and the installed version of
                    // gameID is copied from DataManager into GameUtil.
                    String target = GameUtil.getInstance().getRealFilePath("caches");
                    FileInner.DeleteFile(target);
                    String version = DataManager.getInstance().getVersion(gameID);
                    GameUtil.getInstance().setGameVersion(gameID, version);
                }
            }
            @Override
            public void complete() {

            }
            @Override
            public void setProgressData(Object value) {

            }
        };
        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
        String cachePath = "wx://cache/" + file_name;
        String src = GameUtil.getInstance().parseRealPath( cachePath );
        String target = mContextReference.get().getFilesDir().getPath() + "/games/" + gameID + "/";
        GameUtil.getInstance().createDirs("games", gameID);
        Unzip unzip = new Unzip(unzipHandler);
        unzip.execute(src, target);
    }
    public void showUnziping() {
        tx.setText(R.string.loadingbar_jieya);
    }
    /**
     * Synchronous variant for a package already available as a stream; it blocks the calling
     * thread for the whole unzip. On an IOException the trace is printed, and the game is neither
     * started nor versioned.
     */
    public void doUnzipRunGame(InputStream ins, String gameID) {
        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
        String target = mContextReference.get().getFilesDir().getPath() + "/games/" + gameID + "/";
        GameUtil.getInstance().createDirs("games", gameID);
        try {
            ZipUtils.unZipByStream(ins, target);
            startMiniGame();
            // startMiniGame already posts quit; this direct call sets isQuit at once instead of
            // waiting for the posted task to run.
            quit();
            String version = DataManager.getInstance().getVersion(gameID);
            GameUtil.getInstance().setGameVersion(gameID, version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only logs and shows a toast while the activity is alive; no retry happens here.
     */
    private void loadFail() {
        Log.e(TAG, "loadFail : ");
        if (mContextReference.get() != null && !mContextReference.get().isFinishing()) {
            Toast.makeText(mContextReference.get().getApplicationContext(), "安装包下载失败", Toast.LENGTH_LONG).show();
        }
    }
    private void unZipFail( String desc) {
        Log.e(TAG, "unZipFail : " + desc);
    }

    /**
     * quit runs before runGame inside the same UI task, so the overlay is removed before the game
     * starts.
     */
    private void startMiniGame() {
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quit();
                GameUtil game_util = GameUtil.getInstance();
                game_util.setAppId(gameid);
                game_util.runGame();
            }
        });
    }
    /**
     * isQuit is set before the activity check, so pending callbacks see it even when the activity
     * is gone or finishing.
     */
    public void quit() {
        isQuit = true;
        try {
            if (mContextReference.get() == null || mContextReference.get().isFinishing()) return;
            mContextReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContextReference.get() != null) {
                        mContextReference.get().findViewById(R.id.loading_layer).setVisibility(View.INVISIBLE);
                    }
                    if (null != parent) {
                        // Clears the host container, which also removes the inflated loading
                        // layout.
                        parent.removeAllViews();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the operation layer when the layout has one; a missing view is ignored.
     */
    public void hideOprationBtn() {
        View view = mContextReference.get().findViewById(R.id.oprationLayer);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
