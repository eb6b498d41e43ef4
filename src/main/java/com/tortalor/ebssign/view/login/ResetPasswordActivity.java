/*
 * Runs the password-reset screen: the user enters a phone number, asks for an SMS code, then
 * submits a new password. Tapping send first looks the number up on the server and, only if an
 * account exists, generates a code locally, starts a 60-second countdown on the send button and
 * posts the code by SMS. Submitting checks the phone format, password rules, that the number
 * matches the one the code went to and that the typed code equals the generated one, then posts
 * the new password and returns to login. The fields count, time, sendNum, beforePhone and
 * createCode carry this state between those steps.
 */
package com.tortalor.ebssign.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.MD5;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.RegexUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText phoneEdText, verificationCodeEdText, pwdEtText;       // 手机号码、验证码、密码输入框
    private ImageView deletePhoneImg, deletePwdImg, lookPwdImg;            // 清除手机号码、密码、显示或者隐藏密码
    private boolean isPwd = false;                                         // 密码是否处于隐藏状态
    private Button clickSendBtn, nextBtn;
    /**
     * While no countdown is running count equals time, and initNextBtn uses that equality to
     * decide whether the send button may be enabled.
     */
    private int count = 60;                                                // 计时器
    private int time = 60;                                                 // 计时器初始值
    private String phone, pwd;                                               // 本次手机号、密码
    private String beforePhone = "";                                  // 上次发送验证码使用的手机号码
    private String createCode = "";                                       // 创建生成的验证码
    /**
     * Limits sends to three per instance of this screen; it grows before the SMS result is known.
     */
    private int sendNum = 0;                                           // 发送验证码的次数
    /**
     * The value "resetPwd" locks the phone field to the stored mobile number.
     */
    private String from;                                               // 从哪里进入忘记密码界面
    private String retrySend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initView();
    }


    private void initView() {
        initTitle(getString(R.string.reset_password));
        from = getIntent().getStringExtra("from");
        retrySend = getString(R.string.retry_send);
        titleLeftText.setText("");
        phoneEdText = (EditText) findViewById(R.id.phoneEdText);
        verificationCodeEdText = (EditText) findViewById(R.id.verificationCodeEdText);
        pwdEtText = (EditText) findViewById(R.id.pwdEtText);
        deletePhoneImg = (ImageView) findViewById(R.id.deletePhoneImg);
        deletePwdImg = (ImageView) findViewById(R.id.deletePwdImg);
        lookPwdImg = (ImageView) findViewById(R.id.lookPwdImg);
        clickSendBtn = (Button) findViewById(R.id.clickSendBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        deletePhoneImg.setOnClickListener(onClickListener);
        deletePwdImg.setOnClickListener(onClickListener);
        lookPwdImg.setOnClickListener(onClickListener);
        clickSendBtn.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);
        pwdEtText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Matches the PasswordTransformationMethod just applied, so the first tap on lookPwdImg
        // reveals the password.
        isPwd = true;

        // The inherited etTexts list is what doThing passes to StringUtil.inputValidation, so all
        // three fields take part in enabling the next button.
        etTexts = new ArrayList<>();
        etTexts.add(phoneEdText);
        etTexts.add(verificationCodeEdText);
        etTexts.add(pwdEtText);

        phoneEdText.addTextChangedListener(textWatcher);
        verificationCodeEdText.addTextChangedListener(textWatcher);
        pwdEtText.addTextChangedListener(textWatcher);
        initNextBtn(false);

        // In resetPwd mode the number comes from UserPrefs and cannot be edited or cleared, so a
        // code can only be sent to that number.
        if (!StringUtil.isEmpty(from) && "resetPwd".equals(from)) {
            phoneEdText.setText(UserPrefs.getMobile());
            deletePhoneImg.setVisibility(View.GONE);
            phoneEdText.setEnabled(false);
        }
    }

    @Override
    protected void doThing() {
        // Re-evaluated from the inherited hook, so button states follow the current contents of
        // the three fields.
        super.doThing();
        boolean isClick = StringUtil.inputValidation(etTexts);
        initNextBtn(isClick);
    }

    /**
     * Besides the next button, this also refreshes the cached phone and pwd fields, the send
     * button and both clear icons, so it must run after every text change.
     */
    private void initNextBtn(boolean isClick) {
        if (isClick) {
            nextBtn.setSelected(true);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setSelected(false);
            nextBtn.setEnabled(false);
        }
        phone = phoneEdText.getText().toString().trim();
        // Send is allowed only for an 11-character number while the countdown is idle; for example
        // at count 45 and time 60 the button stays disabled whatever is typed.
        if (StringUtil.isEmpty(phone) || phone.length() != 11 || time != count) {
            clickSendBtn.setSelected(false);
            clickSendBtn.setEnabled(false);
        } else {
            clickSendBtn.setSelected(true);
            clickSendBtn.setEnabled(true);
        }

        if (phone.length() > 0) {
            if (!StringUtil.isEmpty(from) && "resetPwd".equals(from)) {
                deletePhoneImg.setVisibility(View.GONE);
            } else {
                deletePhoneImg.setVisibility(View.VISIBLE);
            }
        } else {
            deletePhoneImg.setVisibility(View.GONE);
        }

        pwd = pwdEtText.getText().toString().trim();
        if (pwd.length() > 0) {
            deletePwdImg.setVisibility(View.VISIBLE);
        } else {
            deletePwdImg.setVisibility(View.GONE);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deletePhoneImg:
                    phoneEdText.setText("");
                    break;
                case R.id.deletePwdImg:
                    pwdEtText.setText("");
                    break;
                case R.id.lookPwdImg:
                    if (isPwd) {
                        isPwd = false;
                        lookPwdImg.setSelected(true);
                        pwdEtText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // Moves the cursor to the end after the transformation method changes, so
                        // typing continues after the last character.
                        pwdEtText.setSelection(pwdEtText.length());
                    } else {
                        isPwd = true;
                        lookPwdImg.setSelected(false);
                        pwdEtText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        pwdEtText.setSelection(pwdEtText.length());
                    }
                    break;
                case R.id.clickSendBtn:
                    phone = phoneEdText.getText().toString().trim();
                    // Format is checked locally before any network call; a bad number only shows a
                    // toast.
                    if (!RegexUtil.isMobileNumber(phone)) {
                        showToast(getString(R.string.phone_format_info));
                        return;
                    }

                    // 验证手机号是否已注册
                    searchContactRequest(phone);
                    break;
                case R.id.nextBtn:
                    // Re-reads and re-validates every field rather than trusting the enabled state
                    // of the button.
                    nextValidation();
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // Checked before incrementing, so exactly three sends pass; the fourth tap only shows a
        // toast.
        if (sendNum == 3) {
            showToast(getString(R.string.send_verification_more));
            return;
        }
        // Recorded at send time so nextValidation can reject a code if the number was edited
        // afterwards.
        beforePhone = phone;
        // Shows the starting value immediately, and the first tick follows one second later; with
        // count 60 the text reads 60 followed by retrySend, then 59 after the first message.
        clickSendBtn.setText(count + retrySend);
        clickSendBtn.setSelected(false);
        clickSendBtn.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
        sendNum++;
        phoneValidationRequest(phone);
    }

    /**
     * 验证码发送失败
     */
    private void getFaile() {
        // Cancels the pending tick and restores count to time, which lets initNextBtn enable the
        // send button again.
        handler.removeMessages(0);
        count = time;
        clickSendBtn.setSelected(true);
        clickSendBtn.setEnabled(true);
        clickSendBtn.setText(getString(R.string.click_send));
    }

    /**
     * Each message 0 is one second of countdown; a tick schedules the next only while count stays
     * positive, so exactly one message is pending during a countdown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            count--;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                clickSendBtn.setText(count + retrySend);
            } else {
                // Resets to the literal 60 rather than time; both are 60 here, so the idle check
                // count == time holds again.
                count = 60;
                clickSendBtn.setSelected(true);
                clickSendBtn.setEnabled(true);
                clickSendBtn.setText(getString(R.string.click_send));
            }
            return false;
        }
    });

    /**
     * 提交重置密码前校验输入
     */
    private void nextValidation() {
        String nextPhone = phoneEdText.getText().toString().trim();
        String nextPwd = pwdEtText.getText().toString().trim();
        String verificationCode = verificationCodeEdText.getText().toString().trim();

        // Checks run in order and only the first failing one shows a toast.
        if (!RegexUtil.isMobileNumber(nextPhone)) {
            showToast(getString(R.string.phone_format_info));
        } else if (nextPwd.length() < 6 || nextPwd.length() > 24 || !RegexUtil.checkPwdTwoInput(nextPwd)) {
            showToast(getString(R.string.pwd_verification_prompt));
        } else {
            // createCode starts empty, so submitting before any code was sent fails here because
            // beforePhone is still empty too.
            if (!beforePhone.equals(nextPhone)) {
                showToast(getString(R.string.please_re_get_verification_code));
            } else if (!createCode.equals(verificationCode)) {
                showToast(getString(R.string.verification_code_empty_info));
            } else {
                resetPwdRequest(nextPhone, nextPwd);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops ticks that would otherwise update the button after the
        // screen is gone.
        count = 0;
        handler.removeMessages(0);
    }

    /******************************************* Http *************************************************/

    /**
     * 验证是否已经注册过
     */
    private void searchContactRequest(String inputCode) {
        Map<String, String> params = new HashMap<>();
        // The number goes in the query string; params is empty and adds nothing.
        String url = "https://appapi.contract-app.example/AppApi/UserInfo/GetUsers?UserName=" + inputCode;
        OkHttpUtils.get(url).params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        String userId = "";
                        JSONObject dataObj = dataObject.optJSONObject("Data");
                        if (dataObj != null) {
                            userId = dataObj.optString("UserId");
                        }
                        // Either a Code of 1 or a non-empty Data.UserId counts as a registered
                        // number; anything else shows a dialog and sends nothing.
                        if (dataObject.optInt("Code") == 1 || !StringUtil.isEmpty(userId)) {
                            getVerificationCode();
                        } else {
                            OpenDialog.getInstance().showDialog(mContext, getString(R.string.phone_not_register_input_correct_phone));
                        }

                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // Skips UI work when the activity is finishing, since the callback can arrive
                // after the user has left.
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * 重置密码的时候获取验证码
     *
     * @param phone 接收验证码的手机号
     */
    private void phoneValidationRequest(String phone) {
        // The code is made here, before the request, so createCode already holds the new value
        // even if sending fails; the SMS body wraps it between the two string resources.
        createCode = "" + StringUtil.getSixRandomNum();
        String content = getString(R.string.validation_before) + createCode + " " + getString(R.string.validation_after);
        Map<String, String> params = new HashMap<>();
        params.put("To", phone);
        params.put("Body", content);
        OkHttpUtils.post("https://appapi.contract-app.example/AppApi/Service/SendSms").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // Any non-1 Code shows the server's Message and calls getFaile, so the
                        // countdown stops and the user can send again.
                        if (dataObject.optInt("Code") == 1) {
                            showToast(getString(R.string.send_verification_code_success));
                        } else {
                            showToast(dataObject.optString("Message"));
                            getFaile();
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                        getFaile();
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                    getFaile();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (mContext != null && !isFinishing()) {
                    httpFail();
                    // Network errors also end the countdown, but only while the activity is still
                    // alive.
                    getFaile();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    // This request starts inside the lookup's onResponse, so the lookup's progress
                    // dialog may still be open and is closed before a new one opens.
                    stopProgressDialog(mContext);
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });

    }

    /**
     * 忘记密码
     *
     * @param phone 手机号
     * @param pwd   新密码
     */
    private void resetPwdRequest(String phone, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", phone);
        // The password is sent only after passing through MD5.EbsEncrypt.
        params.put("Password", MD5.EbsEncrypt(pwd));
        OkHttpUtils.post("https://appapi.contract-app.example/AppApi/User/ForgetPassword").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            // The stored password is cleared because the old one no longer
                            // matches; the from extra is forwarded so the login screen knows how
                            // this flow began.
                            UserPrefs.setUserPwd("");
                            Intent mainIntent = new Intent();
                            mainIntent.setClass(mContext, LoginAccountActivity.class);
                            if (!StringUtil.isEmpty(from)) {
                                mainIntent.putExtra("from", from);
                            }
                            startActivity(mainIntent);
                            // Finishing removes this screen from the back stack once the reset
                            // succeeds.
                            finish();
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.register_fail));
                    }
                } else {
                    // Both non-200 replies and unparsable JSON show the register_fail message; the
                    // inputs are kept so the user can resubmit.
                    showToast(getResources().getString(R.string.register_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

}
