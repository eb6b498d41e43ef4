/*
 * Shows the user's masked mobile number, their email and two fingerprint toggles, one for login
 * and one for signing, with each toggle's initial state read from UserPrefs. Tapping a selected
 * toggle turns it off and saves false at once. Tapping an unselected one stores which toggle asked
 * in isLoginFinger and starts a fingerprint request through FingerprintUtil. Only a successful
 * check selects that toggle and saves true. A non-cancelable prompt dialog appears when
 * authentication starts and is closed on success, on error, or by its cancel text, which also
 * cancels the request; the modify-password row opens ResetPasswordActivity.
 */
package com.tortalor.ebssign.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.FingerprintUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.login.ResetPasswordActivity;

/**
 * 安全中心
 */
public class SecurityCenterActivity extends BaseActivity {

    private RelativeLayout accountSettingRtLayout;
    private RelativeLayout modifyPwdRtLayout;
    private RelativeLayout identityCenterRtLayout;
    private RelativeLayout fingerprintLoginRtLayout;
    private RelativeLayout fingerprintSignRtLayout;
    private ImageView fingerprintLoginRtCb;
    private ImageView fingerprintSignCb;
    private TextView phoneText;
    private TextView emailText;

    /**
     * Prompt dialog created in onAuthenticationStart and shared with the cancel click and the
     * error and success callbacks, each of which dismisses it only when it is non-null and
     * showing.
     */
    private AlertDialog dialog;

    /**
     * Records which toggle started the current check; it is set just before onFingerprintClick so
     * onAuthenticationSucceeded knows whether to enable the login or the signing preference.
     */
    private boolean isLoginFinger = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initTitle(getString(R.string.security_center));
        titleLeftText.setText("");
        accountSettingRtLayout = (RelativeLayout) findViewById(R.id.accountSettingRtLayout);
        modifyPwdRtLayout = (RelativeLayout) findViewById(R.id.modifyPwdRtLayout);
        identityCenterRtLayout = (RelativeLayout) findViewById(R.id.identityCenterRtLayout);
        fingerprintLoginRtLayout = (RelativeLayout) findViewById(R.id.fingerprintLoginRtLayout);
        fingerprintSignRtLayout = (RelativeLayout) findViewById(R.id.fingerprintSignRtLayout);
        phoneText = (TextView) findViewById(R.id.phoneText);
        emailText = (TextView) findViewById(R.id.emailText);
        fingerprintLoginRtCb = (ImageView) findViewById(R.id.fingerprintLoginRtCb);
        fingerprintSignCb = (ImageView) findViewById(R.id.fingerprintSignCb);

        accountSettingRtLayout.setOnClickListener(onClickListener);
        modifyPwdRtLayout.setOnClickListener(onClickListener);
        identityCenterRtLayout.setOnClickListener(onClickListener);
        fingerprintLoginRtCb.setOnClickListener(onClickListener);
        fingerprintSignCb.setOnClickListener(onClickListener);

        // The stored mobile number goes through StringUtil.getMobileEncryption before it is shown,
        // while the email is displayed as stored.
        phoneText.setText(StringUtil.getMobileEncryption(UserPrefs.getMobile()));
        emailText.setText(UserPrefs.getEmail());
        // Each toggle's on/off state is the ImageView's selected flag, seeded from the saved
        // preference; onClick reads isSelected to decide between switching off and starting
        // authentication.
        fingerprintLoginRtCb.setSelected(UserPrefs.isFingerprintLogin());
        fingerprintSignCb.setSelected(UserPrefs.isFingerprintSign());
    }

    /**
     * One listener serves the rows, both toggle images and the dialog's cancel text, dispatched by
     * view id; an id without a case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modifyPwdRtLayout:// 修改密码
                    Intent modifyIntent = new Intent();
                    modifyIntent.setClass(mContext, ResetPasswordActivity.class);
                    modifyIntent.putExtra("from", "resetPwd");
                    startActivity(modifyIntent);
                    break;
                case R.id.fingerprintLoginRtCb:// 登录指纹
                    // Switching off needs no fingerprint, so the view and the preference are
                    // cleared together; switching on is deferred, and the toggle stays unselected
                    // until the check succeeds.
                    if (fingerprintLoginRtCb.isSelected()) {
                        fingerprintLoginRtCb.setSelected(false);
                        UserPrefs.setFingerprintLogin(false);
                    } else {
                        isLoginFinger = true;
                        onFingerprintClick();
                    }
                    break;
                case R.id.fingerprintSignCb:// 签名指纹
                    if (fingerprintSignCb.isSelected()) {
                        fingerprintSignCb.setSelected(false);
                        UserPrefs.setFingerprintSign(false);
                    } else {
                        isLoginFinger = false;
                        onFingerprintClick();
                    }
                    break;
                // cancelText is in the dialog layout, and this listener is attached to it in
                // onAuthenticationStart; the pending request is cancelled before the dialog
                // closes, so the toggle stays off.
                case R.id.cancelText:
                    FingerprintUtil.cancel();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Starts a fingerprint request whose outcome arrives through these callbacks; unsupported
     * hardware, an unsecured device or no enrolled fingerprint only show a toast, so the toggle
     * stays off.
     */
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
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fingerprint, null);
                TextView cancelText = (TextView) view.findViewById(R.id.cancelText);
                TextView infoText = (TextView) view.findViewById(R.id.verifyFingerprintsText);
                infoText.setText(getString(R.string.please_verify_fingerprint));
                cancelText.setOnClickListener(onClickListener);
                builder.setView(view);
                // The dialog cannot be dismissed by back or an outside touch, so the cancel text
                // is its way out, and that path also cancels the fingerprint request.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // An error ends the attempt: the system message is shown, the dialog closes and
                // neither toggle changes.
                showToast(errString.toString());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger only shows a toast; the dialog is left open.
                showToast("解锁失败");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("解锁成功");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // For example, after tapping the unselected signing toggle isLoginFinger is false,
                // so fingerprintSignCb becomes selected and setFingerprintSign(true) is saved.
                if (isLoginFinger) {
                    fingerprintLoginRtCb.setSelected(true);
                    UserPrefs.setFingerprintLogin(true);
                } else {
                    fingerprintSignCb.setSelected(true);
                    UserPrefs.setFingerprintSign(true);
                }
            }
        });
    }

}
