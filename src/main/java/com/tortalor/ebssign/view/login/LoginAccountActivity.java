/*
 * Password login screen that shows one of two forms: a password-only form for an account saved in
 * UserPrefs, or a phone-and-password form when none is saved or the isSwitch extra is set. login()
 * fills the account and pwd fields, and loginRequest posts them. On a response Code of 1 it stores
 * the account, the password and the returned User, then searchContactRequest fetches the user's
 * info to check IsEmailConfirm. A confirmed email opens MainActivity; otherwise a dialog offers
 * email verification. The back key, the title button and the More menu lead to reset, fingerprint
 * or account-switch screens.
 */
package com.tortalor.ebssign.view.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.WelcomeActivity;
import com.tortalor.ebssign.data.User;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.system.MyApplication;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.MD5;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.MyListViewDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 账户登录
 */
public class LoginAccountActivity extends BaseActivity {

    private LinearLayout noAccountLayout, haveAccountLayout;
    private EditText phoneEdit, pwdEdit, havePwdEdit;
    private ImageView lookPwdImg, haveLookPwdImg;
    private TextView registerText, forgetPwdText, haveAccountText;
    private Button loginBtn;
    /**
     * True while the matching password field is masked; each eye icon flips its own flag, and both
     * start true in initView.
     */
    private boolean isPwd = false, isHavePwd = false;
    /**
     * Chooses the form: true when account holds a non-empty saved account, which shows
     * haveAccountLayout and turns forgetPwdText into the More menu entry.
     */
    private boolean isHaveAccount;
    /**
     * Read from the intent; when set, going back (outside the resetPwd case) starts
     * WelcomeActivity instead of finishing, and it is passed on when switching accounts.
     */
    private boolean isReturnWelcome;
    private boolean isSwitch;//是否是切换账户
    /**
     * account is the saved account or the typed phone; pwd is the trimmed password set by login();
     * from equal to "resetPwd" makes going back quit the app.
     */
    private String account, pwd, from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        initView();
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleLeftText.setText("");
        titleLeftText.setOnClickListener(onClickListener);
    }

    private void initView() {
        isReturnWelcome = getIntent().getBooleanExtra("isReturnWelcome", false);
        HhxhLog.i("================isReturnWelcome=================:"+isReturnWelcome);
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        from = getIntent().getStringExtra("from");
        initTitle(getString(R.string.user_login));
        // When switching accounts the saved account is not read, so account stays null,
        // isHaveAccount becomes false and the blank phone-and-password form is shown even if an
        // account is saved.
        if (!isSwitch) {
            account = UserPrefs.getUserAccount();
        }
        if (StringUtil.isEmpty(account)) {
            isHaveAccount = false;
        } else {
            isHaveAccount = true;
        }
        noAccountLayout = (LinearLayout) findViewById(R.id.noAccountLayout);
        haveAccountLayout = (LinearLayout) findViewById(R.id.haveAccountLayout);

        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        lookPwdImg = (ImageView) findViewById(R.id.lookPwdImg);
        registerText = (TextView) findViewById(R.id.registerText);
        forgetPwdText = (TextView) findViewById(R.id.forgetPwdText);
        loginBtn = (Button) findViewById(R.id.loginBtn);

        haveAccountText = (TextView) findViewById(R.id.haveAccountText);
        havePwdEdit = (EditText) findViewById(R.id.havePwdEdit);
        haveLookPwdImg = (ImageView) findViewById(R.id.haveLookPwdImg);

        lookPwdImg.setOnClickListener(onClickListener);
        registerText.setOnClickListener(onClickListener);
        forgetPwdText.setOnClickListener(onClickListener);
        loginBtn.setOnClickListener(onClickListener);
        haveLookPwdImg.setOnClickListener(onClickListener);

        phoneEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);
        havePwdEdit.addTextChangedListener(textWatcher);

        // Both password fields start masked, and their flags are set to match so the first tap on
        // an eye icon reveals the text.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isPwd = true;
        havePwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isHavePwd = true;
        // In the saved-account form registration is hidden and the forgot-password text becomes
        // the More entry; its click handler tells the two cases apart through isHaveAccount.
        if (isHaveAccount) {
            noAccountLayout.setVisibility(View.GONE);
            haveAccountLayout.setVisibility(View.VISIBLE);
            haveAccountText.setText(getString(R.string.have_account) + account);
            forgetPwdText.setText(getString(R.string.more));
            registerText.setVisibility(View.GONE);
        } else {
            noAccountLayout.setVisibility(View.VISIBLE);
            haveAccountLayout.setVisibility(View.GONE);
            forgetPwdText.setText(getString(R.string.forget_password));
            registerText.setVisibility(View.VISIBLE);
        }
        // The button starts disabled until doThing finds the required fields filled.
        initBtnClickState(false);
    }

    /**
     * Selected and enabled always change together, so the button's look matches whether it can be
     * tapped.
     */
    private void initBtnClickState(boolean isClick) {
        if (isClick) {
            loginBtn.setSelected(true);
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setSelected(false);
            loginBtn.setEnabled(false);
        }
    }

    /**
     * Recomputes the login button state from the visible form: the saved-account form needs only a
     * non-blank password, the other needs both phone and password. Input is trimmed first, so a
     * password of three spaces leaves the button disabled while " abc " enables it.
     */
    @Override
    protected void doThing() {
        super.doThing();
        if (isHaveAccount) {
            String havePwd = havePwdEdit.getText().toString().trim();
            if (StringUtil.isEmpty(havePwd)) {
                initBtnClickState(false);
            } else {
                initBtnClickState(true);
            }
        } else {
            String phone = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(pwd)) {
                initBtnClickState(false);
            } else {
                initBtnClickState(true);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lookPwdImg:
                    if (isPwd) {
                        isPwd = false;
                        lookPwdImg.setSelected(true);
                        // Changing the transformation resets the cursor, so each switch puts it
                        // back at the end of the text.
                        pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        pwdEdit.setSelection(pwdEdit.length());
                    } else {
                        isPwd = true;
                        lookPwdImg.setSelected(false);
                        pwdEdit.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                        pwdEdit.setSelection(pwdEdit.length());
                    }
                    break;
                case R.id.haveLookPwdImg:
                    if (isHavePwd) {
                        isHavePwd = false;
                        haveLookPwdImg.setSelected(true);
                        havePwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        havePwdEdit.setSelection(havePwdEdit.length());
                    } else {
                        isHavePwd = true;
                        haveLookPwdImg.setSelected(false);
                        havePwdEdit.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                        havePwdEdit.setSelection(havePwdEdit.length());
                    }
                    break;
                case R.id.registerText:
                    Intent registerIntent= new Intent();
                    registerIntent.setClass(mContext,RegisterActivity.class);
                    startActivity(registerIntent);
                    break;
                case R.id.forgetPwdText:
                    // With a saved account this text reads More and opens the menu; otherwise it
                    // is the forgot-password link.
                    if(isHaveAccount) {
                        showMoreDialog();
                    }else {
                        Intent resetIntent= new Intent();
                        resetIntent.setClass(mContext,ResetPasswordActivity.class);
                        startActivity(resetIntent);
                    }
                    break;
                case R.id.loginBtn:
                    login();
                    break;
                // The title's left text acts as a back button and follows the same path as the
                // system back key.
                case R.id.titleLeftText:
                onBack();
                break;
            }
        }
    };

    /**
     * Going back after a password reset (from equals "resetPwd") quits the app through
     * MyApplication; otherwise it starts WelcomeActivity when isReturnWelcome is set, or just
     * finishes.
     */
    private void onBack() {
        if (!StringUtil.isEmpty(from) && "resetPwd".equals(from)) {
            MyApplication.getInstance().quitApp();
        } else {
            if(isReturnWelcome){
                startActivity(new Intent(mContext,WelcomeActivity.class));
            }else{
                finish();
            }
        }
    }

    /**
     * 弹出更多对话框
     */
    private void showMoreDialog() {
        // Menu positions map to getPhotoByType: 0 reset password, 1 fingerprint login, 2 switch
        // account, so the order of loginAccountMoreArray must match.
        String[] moreItems = getResources().getStringArray(R.array.loginAccountMoreArray);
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
        switch (type) {
            case 0:
                Intent resetIntent= new Intent();
                resetIntent.setClass(mContext,ResetPasswordActivity.class);
                startActivity(resetIntent);
                break;
            case 1:
                // Fingerprint login opens only when it is enabled in UserPrefs, and this screen is
                // finished so back from it does not return here; otherwise a dialog explains that
                // it is not enabled.
                if (UserPrefs.isFingerprintLogin()) {
                    Intent fingerIntent = new Intent();
                    fingerIntent.setClass(mContext, LoginFingerprintActivity.class);
                    startActivity(fingerIntent);
                    finish();
                } else {
                    OpenDialog.getInstance().showDialog(mContext, getString(R.string
                            .no_open_fingerprint_login));
                }
                break;
            case 2:
                // Switching clears the saved account and restarts this screen with isSwitch true,
                // so the new instance shows the empty phone form; isReturnWelcome is carried over
                // so back behaves the same.
                UserPrefs.setUserAccount("");
                Intent accountIntent= new Intent();
                accountIntent.setClass(mContext,LoginAccountActivity.class);
                accountIntent.putExtra("isSwitch",true);
                accountIntent.putExtra("isReturnWelcome",isReturnWelcome);
                startActivity(accountIntent);
                finish();
                break;
        }
    }

    /**
     * In the saved-account form account keeps the saved value and only pwd is read from the
     * screen. If either is empty a toast is shown and nothing is sent.
     */
    private void login() {
        if (isHaveAccount) {
            pwd = havePwdEdit.getText().toString().trim();
        } else {
            account = phoneEdit.getText().toString().trim();
            pwd = pwdEdit.getText().toString().trim();
        }
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(pwd)) {
            showToast(getString(R.string.login_empty_info));
        } else {
            loginRequest();
        }
    }

    private void loginRequest() {
        // The request sends the account, the result of MD5.EbsEncrypt on the password, and the
        // trimmed password itself as passwordOld.
        Map<String, String> params = new HashMap<>();
        params.put("userName", account);
        params.put("password", MD5.EbsEncrypt(pwd));
        params.put("passwordOld", pwd);

        OkHttpUtils.post("https://appapi.docservice.example/AppApi/User/Login").
                params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable
            Response response) {
                // Only an HTTP 200 body is parsed; other codes and bodies that are not valid JSON
                // both show the login-failed toast.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // Code 1 means success: the account, password and a User built from Data
                        // are stored before the email check, which reads the account field again.
                        if (dataObject.optInt("Code") == 1) {
                            UserPrefs.setUserAccount(account);
                            UserPrefs.setUserPwd(pwd);
                            UserPrefs.setUser(new User(dataObject.optJSONObject("Data")));
                            searchContactRequest();
                        } else {
                            // Any other Code shows the server's Message text.
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.login_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.login_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable
            Exception e) {
                super.onError(isFromCache, call, response, e);
                // The guard keeps httpFail from running once the activity is gone or finishing.
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The progress dialog opens before sending and is closed in onAfter under the same
                // guard.
                if (mContext != null && !isFinishing()) {
                    startProgressDialog(mContext, getString(R.string.logining));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable
            Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * 无邮箱验证提示对话框
     */
    private void verifyEmailDialog() {
        // Cancel only dismisses, leaving the user on this screen with the login data already
        // stored; the second button opens EmailVerificationActivity and finishes this screen.
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.email_not_verify_prompt),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.go_verify), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(mContext, EmailVerificationActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });
    }

    /**
     * 查询用户信息，检查邮箱是否已验证
     */
    private void searchContactRequest() {
        // The params map stays empty; the account goes into the UserName query parameter,
        // percent-encoded by Uri.encode so characters such as spaces or plus signs reach the
        // server intact.
        Map<String, String> params = new HashMap<>();

        String url = "https://appapi.docservice.example/AppApi/UserInfo/GetUsers?UserName=" + Uri.encode(account);

        OkHttpUtils.get(url).
                params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable
            Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        JSONObject dataObj = dataObject.optJSONObject("Data");
                        // Code 1 routes on Data.IsEmailConfirm: true opens MainActivity and
                        // finishes, false shows verifyEmailDialog.
                        if (dataObject.optInt("Code") == 1) {
                            boolean isIdentify = dataObj.optBoolean("IsEmailConfirm");
                            if (isIdentify) {
                                Intent mainIntent = new Intent();
                                mainIntent.setClass(mContext, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            } else {
                                verifyEmailDialog();
                            }
                        } else {
                            // For any other Code the same routing still applies when a user id is
                            // stored in UserPrefs and Data is present; otherwise the server's
                            // Message is shown.
                            if (!StringUtil.isEmpty(UserPrefs.getUserId()) && dataObj != null) {
                                boolean isIdentify = dataObj.optBoolean("IsEmailConfirm");
                                if (isIdentify) {
                                    Intent mainIntent = new Intent();
                                    mainIntent.setClass(mContext, MainActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                } else {
                                    verifyEmailDialog();
                                }
                            } else {
                                showToast(dataObject.optString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable
            Exception e) {
                super.onError(isFromCache, call, response, e);
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    // This request starts from inside the login response, so any progress dialog
                    // from the login step is closed before the data-loading one is shown.
                    stopProgressDialog(mContext);
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable
            Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * The system back key follows the same rules as the title's back button.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }
}
