/*
 * Launch screen that requests runtime permissions and, two seconds after creation, forwards to the
 * next screen through a handler message. With both a stored mobile number and password it goes to
 * the fingerprint or account login screen according to the stored fingerprint setting; otherwise
 * it goes to WelcomeActivity. Every navigation path finishes this activity, and onDestroy drops
 * any message still pending.
 */
package com.tortalor.ebssign;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.login.LoginAccountActivity;
import com.tortalor.ebssign.view.login.LoginFingerprintActivity;

public class StartActivity extends BaseActivity {

    /** 跳过登录 **/
    public static final int SKIP_LOGIN = 1;
    /** 自动登录 **/
    public static final int AUTO_LOGIN = 2;

    private String userAccount;
    private String userPwd;
    /**
     * Request code for PERMISSIONS_COMM; PERMISSIONS_STORAGE is requested with the literal code 2.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    // 危险权限
    private static String[] PERMISSIONS_COMM = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对于打开程序状态
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT ends here with no layout, no
            // permission request and no delayed message, so no navigation follows.
            finish();
        } else {
            hideStatusBan();
            setContentView(R.layout.activity_start);
            // The permission requests do not block; the delayed message below is posted whatever
            // the user answers.
            getPermary();

        userAccount = UserPrefs.getMobile();
        userPwd = UserPrefs.getUserPwd();

            // Either value empty counts as no saved credentials, so the welcome screen follows
            // instead of a login screen.
            if(StringUtil.isEmpty(userAccount) || StringUtil.isEmpty(userPwd)){
                mHandler.sendEmptyMessageDelayed(StartActivity.SKIP_LOGIN, 2000);
            }else{
                mHandler.sendEmptyMessageDelayed(StartActivity.AUTO_LOGIN, 2000);
            }
        }
    }

    /**
     * Checks seven permissions and may send two separate requests in one call. The first is made
     * when write storage, read storage, camera or record audio is not granted; the second when
     * phone state, contacts, camera or system alert window is not granted, so a missing camera
     * permission alone triggers both. Any exception is caught and printed, so onCreate carries on
     * to schedule navigation.
     */
    private void getPermary() {
        try {
            int permission = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission1 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_PHONE_STATE);
            int permission3 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_CONTACTS);
            int permission4 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA);
            int permission5 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO);
            int permission6 = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.SYSTEM_ALERT_WINDOW);

            if (permission != PackageManager.PERMISSION_GRANTED
                    || permission1 != PackageManager.PERMISSION_GRANTED
                    || permission4 != PackageManager.PERMISSION_GRANTED
                    || permission5 != PackageManager.PERMISSION_GRANTED) {
                // 请求常用的权限
                HhxhLog.i("---------------常用--------------");
                ActivityCompat.requestPermissions(this, PERMISSIONS_COMM,
                        REQUEST_EXTERNAL_STORAGE);
            }
            if (permission2 != PackageManager.PERMISSION_GRANTED
                    || permission3 != PackageManager.PERMISSION_GRANTED
                    || permission4 != PackageManager.PERMISSION_GRANTED
                    || permission6 != PackageManager.PERMISSION_GRANTED) {
                // 请求不常用的权限
                HhxhLog.i("---------------不常用--------------");
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during activity construction, so messages are handled on the main thread. Unknown
     * codes fall to default and are ignored; returning false lets the Handler's own handleMessage
     * run too, which is not overridden here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SKIP_LOGIN:
                    Intent intent = new Intent(mContext, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case AUTO_LOGIN:
                    boolean fingerprintLogin = UserPrefs.isFingerprintLogin();

                    if (fingerprintLogin) {
                        Intent login = new Intent(mContext, LoginFingerprintActivity.class);
                        // Both login screens receive isReturnWelcome set to true.
                        login.putExtra("isReturnWelcome",true);
                        startActivity(login);
                        finish();
                    }else{
                        Intent login = new Intent(mContext, LoginAccountActivity.class);
                        login.putExtra("isReturnWelcome",true);
                        startActivity(login);
                        finish();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending SKIP_LOGIN or AUTO_LOGIN message, so an activity destroyed within
        // the two-second delay starts no next screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
