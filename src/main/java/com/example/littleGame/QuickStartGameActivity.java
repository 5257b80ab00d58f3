/*
 * Test launcher that lists game packages from TestCommon and starts the one that is tapped.
 * onCreate turns on debug modes, asks for storage permissions, fixes the user id and app id at
 * 100000, initializes the game and binds the VIP checkboxes to GameUtil flags. Tapping a list item
 * goes through StartGame, which maps the item name to a game id, unzips the package when it is not
 * yet present and then runs it. The clear button wipes the game directory.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.tester.TestCommon;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.HttpUtils;
import com.calsanex.txmjmxhc.R;

import org.cocos2dx.javascript.ApplicationHelper;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

public class QuickStartGameActivity extends Activity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together by verifyStoragePermissions when write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private Button btn_start_game;
    private Button btn_clear_game;
    private ListView listView;
    final String appId = "100000";
    final String userId = "100000";
    private ListItemAdapter adapter;
    private boolean isClearLocalStorge;
    private CheckBox vip;
    private CheckBox educationVip;

    public void loadServerData() {
        HttpUtils.androidLogin(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationHelper.init(getApplicationContext());
        verifyStoragePermissions(this);
        GameUtil.getInstance().openDebugModel();
        ReflectionCallUtil.setATDebug(true);
        setContentView(R.layout.activity_quick);
        btn_start_game = (Button) findViewById(R.id.btn_start_game);

        btn_clear_game = (Button) findViewById(R.id.btn_clear_cache);

        vip = (CheckBox) findViewById(R.id.checkbox_vip);
        educationVip = (CheckBox) findViewById(R.id.checkbox_education_vip);
        UIHelper.ShowDrawerMatrix(this, (ViewGroup) findViewById(R.id.main));

        // A second request for the storage pair under its own request code; results for every code
        // are forwarded to DeviceInfoCollect.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                39318);

        // Rebuilds the list so newly added packages appear; it does not start a game itself.
        btn_start_game.setOnClickListener(view -> {
            updateAdapter();
        });

        btn_clear_game.setOnClickListener(view -> {
            // The game is initialized with the current ids before its directory is cleared.
            GameUtil.getInstance().initGame(this);
            GameUtil.getInstance().clearDir();
        });
        TestCommon.getInstance().init(this);
        listView = (ListView) findViewById(R.id.listview);
        updateAdapter();

        // 先设置用户的userid和appid
        GameUtil.getInstance().setUserId(userId);
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().initGame(this);
        // The checkboxes read the stored flags after initGame, and each click writes the new
        // checked state back to GameUtil.
        vip.setChecked(GameUtil.getInstance().getIsVip());
        educationVip.setChecked(GameUtil.getInstance().getIsEducationVip());
        //添加Vip
        vip.setOnClickListener(view -> {
            GameUtil.getInstance().setVip(vip.isChecked());
        });
        // 添加教育版Vip
        educationVip.setOnClickListener(view -> GameUtil.getInstance().setEducationVip(educationVip.isChecked()));

        isClearLocalStorge = true;
        loadServerData();
        test();
    }

    private void test() {
        // Builds a temp_-prefixed id from the device's ANDROID_ID and only logs it.
        String id = "temp_" + Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        Log.e("测试", "ANDROID_ID: " + id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any exception from the name lookup, the unzip or the launch is shown as a toast unless the
     * activity is finishing.
     */
    private void StartGame(String name) {
        try {
            String gameid = TestCommon.getInstance().getGameName(name);
            GameUtil.getInstance().setAppId(gameid);
            GameUtil.getInstance().setUserId(userId);
            GameUtil.getInstance().initGame(this);
            TestCommon.getInstance().setGameData(gameid);
            // A missing game is unzipped from its package first, so both branches end in
            // runGameTest.
            if (GameUtil.getInstance().isGameExist()) {
                GameUtil.getInstance().runGameTest();
            } else {
                TestCommon.getInstance().unZip(gameid);//传入游戏id
                GameUtil.getInstance().runGameTest();
            }
        } catch (Exception e) {
            if (!isFinishing()) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void updateAdapter() {
        // A fresh adapter is built from the current zip list on each call, with item taps routed
        // to StartGame.
        adapter = new ListItemAdapter(TestCommon.getInstance().getZipList(), this);
        adapter.setOnInnerItemOnClickListener(new ListItemAdapter.InnerItemOnclickListener() {
            @Override
            public void itemClick(String name) {
                StartGame(name);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The three permissions are requested only when write access is not yet granted; any
            // exception is only printed.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
