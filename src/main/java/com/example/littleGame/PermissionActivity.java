/*
 * Shows the agreement dialog over an empty layout and then requests the phone-state and
 * storage-write permissions. checkAndRequestPermissions asks only for those not yet granted, and
 * it finishes at once when none are missing. onRequestPermissionsResult records the request time,
 * runs ApplicationHelper.init and finishes, whatever the user chose.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.ui.AgreeMentDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.ApplicationHelper;

public class PermissionActivity extends Activity {

    private static final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * A field that is never cleared, so each call to checkAndRequestPermissions appends to
     * whatever earlier calls added.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        this.setContentView(frameLayout);
        AgreeMentDialog dialog = new AgreeMentDialog(this);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity cannot be left with it while the dialog is up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkAndRequestPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //遍历permissions,将需要申请的权限加入到mNeedRequestPMSList中
        for (String per : permissions) {
            if (ActivityCompat.checkSelfPermission(this, per) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(per);
            }
        }

        if (mNeedRequestPMSList.size() > 0) {
            //因为申请多个权限，所以传入的参数是数组
            String[] permissionArr = new String[mNeedRequestPMSList.size()];
            // List<String>转String数组
            mNeedRequestPMSList.toArray(permissionArr);
            ActivityCompat.requestPermissions(this, permissionArr, REQUEST_PERMISSIONS_CODE);
        } else {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's request code is handled. Grant results are not inspected, so both
        // denial and approval lead to finish.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            GameUtil.getInstance().saveRequestPermissionsTime();
            ApplicationHelper.init(getApplicationContext());
            finish();
        }
    }
}
