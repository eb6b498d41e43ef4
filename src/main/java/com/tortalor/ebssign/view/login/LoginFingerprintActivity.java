/*
 * Fingerprint login screen that starts recognition through FingerprintUtil as soon as it is
 * created and again on each tap of clickLayout. The dialog field is shared: onAuthenticationStart
 * creates a non-cancelable prompt, and the cancel text, an authentication error, success and
 * onDestroy each check and dismiss it. On success while the prompt is showing, MainActivity opens
 * and this screen finishes. The More menu leads to the account login screen, either as is or with
 * isSwitch to enter a different account.
 */
package com.tortalor.ebssign.view.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.FingerprintUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.MyListViewDialog;

/**
 * @Description: 指纹登录
 */
public class LoginFingerprintActivity extends BaseActivity {

    private LinearLayout clickLayout, moreLayout;
    private TextView haveAccountText;
    private boolean isReturnWelcome;

    /**
     * Holds the current scanning prompt; the local dialog in showMoreDialog is a separate object
     * with the same name.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_login);
        initView();
    }

    private void initView() {
        isReturnWelcome = getIntent().getBooleanExtra("isReturnWelcome", false);
        initTitle("");
        titleLeftText.setText("");

        haveAccountText = (TextView) findViewById(R.id.haveAccountText);

        clickLayout = (LinearLayout) findViewById(R.id.clickLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        clickLayout.setOnClickListener(onClickListener);
        moreLayout.setOnClickListener(onClickListener);

        // The stored mobile number is shown only when non-empty; otherwise haveAccountText is left
        // unchanged.
        if (!StringUtil.isEmpty(UserPrefs.getMobile())) {
            haveAccountText.setText(getString(R.string.have_account) + UserPrefs
                    .getMobile());
        }
        onFingerprintClick();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.clickLayout:
                    onFingerprintClick();
                    break;
                case R.id.moreLayout:
                    showMoreDialog();
                    break;
                // cancelText lives in the prompt's layout, not the activity's, and gets this
                // listener in onAuthenticationStart. Tapping it stops recognition and closes the
                // prompt.
                case R.id.cancelText:
                    FingerprintUtil.cancel();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

            }
        }
    };

    public void onFingerprintClick() {
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast("当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout
                        .dialog_fingerprint, null);
                TextView cancelText = (TextView) view.findViewById(R.id.cancelText);
                cancelText.setOnClickListener(onClickListener);
                builder.setView(view);
                // Because the prompt is not cancelable, back or an outside tap cannot close it;
                // only the cancel text, an error, success or onDestroy dismiss it.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match only shows a toast; the prompt is not dismissed here.
                showToast("解锁失败");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("解锁成功");
                // Navigation happens only while the prompt is showing, so a success that arrives
                // after the prompt was closed opens nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(mContext, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时仍在识别：取消识别并关闭对话框
        if (dialog != null && dialog.isShowing()) {
            FingerprintUtil.cancel();
            dialog.dismiss();
        }
    }

    /**
     * 弹出更多对话框
     */
    private void showMoreDialog() {
        String[] moreItems = getResources().getStringArray(R.array.loginFingerMoreArray);
        MyListViewDialog dialog =
                new MyListViewDialog.Builder(this).setItems(moreItems, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPhotoByType(which);
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 对话框中事件
     *
     * @param type
     */
    private void getPhotoByType(int type) {
        // Position 0 opens the account login screen as is, which shows the saved account if one
        // exists; position 1 passes isSwitch so it shows the empty phone form. This screen is not
        // finished in either case.
        switch (type) {
            case 0:
                Intent resetIntent= new Intent();
                resetIntent.setClass(mContext,LoginAccountActivity.class);
                startActivity(resetIntent);
                break;
            case 1:
                Intent accountIntent= new Intent();
                accountIntent.setClass(mContext,LoginAccountActivity.class);
                accountIntent.putExtra("isSwitch",true);
                startActivity(accountIntent);
                break;
        }
    }
}
