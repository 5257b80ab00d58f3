package com.example.littleGame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calsanex.txmjmxhc.R;

// 儿歌播放的前台服务：通知栏显示歌名、封面、上一首/播放暂停/下一首
public class MusicService extends Service {

    // 大厅 -> 服务：用户操作(上一首/下一首)，附带 KEY_USR_ACTION
    public static final String ACTION = "com.example.littleGame.music.USR_ACTION";
    // 大厅 -> 服务：歌名和封面，附带 KEY_SONG_NAME、KEY_COVER_URL
    public static final String ACTION2 = "com.example.littleGame.music.SONG_NAME";
    // 大厅 -> 服务：播放状态，附带 KEY_PLAY_STATE
    public static final String ACTION3 = "com.example.littleGame.music.PLAY_STATE";
    // 大厅 -> 服务：结束服务
    public static final String ACTION4 = "com.example.littleGame.music.END";
    // 服务 -> 大厅：通知栏按钮，后面接 "1" "2" "3"，附带 UPDATE_ACTION
    public static final String MAIN_UPDATE_UI = "com.example.littleGame.music.MAIN_UPDATE_UI";
    public static final String UPDATE_ACTION = "update_action";
    public static final String KEY_USR_ACTION = "key_usr_action";
    public static final String KEY_SONG_NAME = "key_song_name";
    public static final String KEY_COVER_URL = "key_cover_url";
    public static final String KEY_PLAY_STATE = "key_play_state";

    private static final String CHANNEL_ID = "music";
    /**
     * The same id is used for startForeground and notify, so each update replaces the foreground
     * notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 0x1001;

    private String songName = "";
    private String coverUrl = "";
    private Bitmap cover;
    private boolean playing = false;
    /**
     * True from onStartCommand until ACTION4. updateNotification posts nothing while false, so
     * late broadcasts cannot bring the notification back after a stop.
     */
    private boolean isForeground = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION2.equals(action)) {
                songName = intent.getStringExtra(KEY_SONG_NAME);
                String url = intent.getStringExtra(KEY_COVER_URL);
                // The cover reloads only when the URL changes. A null URL always resets it, and
                // loadCover then loads nothing.
                if (url == null || !url.equals(coverUrl)) {
                    coverUrl = url;
                    // Cleared first so the old cover is not shown next to the new song name while
                    // the new one loads.
                    cover = null;
                    loadCover(url);
                }
                updateNotification();
            } else if (ACTION3.equals(action)) {
                // A missing extra counts as not playing and shows the play icon.
                playing = intent.getBooleanExtra(KEY_PLAY_STATE, false);
                updateNotification();
            } else if (ACTION4.equals(action)) {
                // Cleared before stopping so a broadcast arriving in between does not re-post the
                // notification.
                isForeground = false;
                stopForeground(true);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on. Low importance keeps updates silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "儿歌播放", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION2);
        filter.addAction(ACTION3);
        filter.addAction(ACTION4);
        // The flag exists from API 33 on. With RECEIVER_NOT_EXPORTED, only this app's broadcasts
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isForeground = true;
        startForeground(NOTIFICATION_ID, buildNotification());
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives a plain Binder with no methods of its own.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void updateNotification() {
        if (!isForeground) {
            return;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_music);
        views.setTextViewText(R.id.music_name, songName);
        // Without a cover, the image view keeps what the layout gives it.
        if (cover != null) {
            views.setImageViewBitmap(R.id.music_cover, cover);
        }
        views.setImageViewResource(R.id.music_play, playing ? R.drawable.music_pause : R.drawable.music_play);
        // Both the action suffix and the request code differ per button (1, 2, 3), so the three
        // PendingIntents stay distinct.
        views.setOnClickPendingIntent(R.id.music_pre, buttonIntent(1, 0));
        views.setOnClickPendingIntent(R.id.music_play, buttonIntent(2, 1));
        views.setOnClickPendingIntent(R.id.music_next, buttonIntent(3, 2));
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setContent(views)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    // 按钮广播给大厅的 MusicReceiver：0 上一首，1 播放/暂停，2 下一首
    private PendingIntent buttonIntent(int index, int updateAction) {
        Intent intent = new Intent(MAIN_UPDATE_UI + index);
        // Limited to this app's package. FLAG_IMMUTABLE is needed for PendingIntents on Android 12
        // and later.
        intent.setPackage(getPackageName());
        intent.putExtra(UPDATE_ACTION, updateAction);
        return PendingIntent.getBroadcast(this, index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // 封面：图片加载器未初始化时先初始化 (大厅不初始化它)
    private void loadCover(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Drops an image that finishes after the song changed to another cover URL.
                if (url.equals(coverUrl) && loadedImage != null) {
                    cover = loadedImage;
                    updateNotification();
                }
            }
        });
    }
}
