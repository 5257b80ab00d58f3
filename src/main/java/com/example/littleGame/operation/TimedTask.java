/*
 * Schedules named one-shot actions on the main thread and stops their countdown while the page is
 * paused. Each Task records when it was posted; hold removes it from the Handler and keeps only
 * the time left, and post restarts it with that remainder. mRunning decides whether addTask posts
 * at once or waits for run or onResume, and destroy drops every task.
 */
package com.example.littleGame.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.littleGame.BaseActivity;

import java.util.HashMap;
import java.util.Map;

// 页面的定时任务: 有名字的一次性任务, 页面暂停时挂起, 恢复时继续
public class TimedTask {
    /**
     * The position value passed to showBannerAd.
     */
    private static final int BANNER_BOTTOM = 0;           // banner在底部 (1为顶部)
    private static final long GAME_BANNER_DELAY = 3000;   // 游戏页面banner延迟
    private static final long START_BANNER_DELAY = 5000;  // 大厅banner延迟

    private final BaseActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> mTasks = new HashMap<>();
    private boolean mRunning = false;

    private class Task implements Runnable {
        final String name;
        final Runnable action;
        /**
         * Shrinks on each pause by the time already waited.
         */
        long remain;     // 剩余的延迟
        long postTime;   // 开始计时的时间

        Task(String name, Runnable action, long delay) {
            this.name = name;
            this.action = action;
            this.remain = delay;
        }

        void post() {
            postTime = SystemClock.uptimeMillis();
            mHandler.postDelayed(this, remain);
        }

        void hold() {
            mHandler.removeCallbacks(this);
            // Example: a 3000 ms task paused after 1200 ms keeps 1800, and the next post waits
            // 1800; Math.max keeps it at 0 if it was already due.
            remain = Math.max(0, remain - (SystemClock.uptimeMillis() - postTime));
        }

        @Override
        public void run() {
            // Removed before the action runs so the action can add a new task under the same name
            // without that one being removed afterwards.
            mTasks.remove(name);
            action.run();
        }
    }

    public TimedTask(BaseActivity activity) {
        mActivity = activity;
    }

    // 开始执行任务
    public TimedTask run() {
        mRunning = true;
        // Reposts every held task with its remaining delay.
        for (Task task : mTasks.values()) {
            task.post();
        }
        return this;
    }

    // 游戏页面的默认任务
    public void initDefaultTask() {
        addBannerTask(GAME_BANNER_DELAY);
    }

    // 大厅页面的任务
    public void initStartActivityTask() {
        addBannerTask(START_BANNER_DELAY);
    }

    private void addBannerTask(long delay) {
        addTask("BannerAdTask", new Runnable() {
            @Override
            public void run() {
                mActivity.showBannerAd(BANNER_BOTTOM);
            }
        }, delay);
    }

    private void addTask(String name, Runnable action, long delay) {
        // Adding a name that already exists cancels the earlier task and its pending post.
        cancelTask(name);
        Task task = new Task(name, action, delay);
        mTasks.put(name, task);
        // While not running the task is only stored and gets posted by run or onResume.
        if (mRunning) {
            task.post();
        }
    }

    public void cancelTask(String name) {
        Task task = mTasks.remove(name);
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }

    public void onPause() {
        // Guards against holding twice, which would subtract the same elapsed time twice.
        if (!mRunning) return;
        mRunning = false;
        for (Task task : mTasks.values()) {
            task.hold();
        }
    }

    public void onResume() {
        // Guards against posting the same tasks a second time.
        if (mRunning) return;
        run();
    }

    public void destroy() {
        mRunning = false;
        // A null token removes every callback on this Handler, and only tasks are posted to it.
        mHandler.removeCallbacksAndMessages(null);
        mTasks.clear();
    }
}
