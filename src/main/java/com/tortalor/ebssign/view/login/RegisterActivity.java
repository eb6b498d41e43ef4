/*
 * Runs a sign-up screen where the user picks a person or enterprise account, enters email, phone,
 * password and an SMS code, and accepts the agreements. Both the send button and the next button
 * first ask the server, through searchContactRequest, whether the phone or email is already taken.
 * Only when no user comes back does control go on to getVerificationCode for the phone or
 * nextValidation for the email. Sending creates a six-digit code on the device, texts it to the
 * phone and starts a one-second Handler countdown kept in count, which also gates the send button.
 * nextValidation checks the inputs against the number and code kept from the last send, and
 * registerRequest posts the account, saves it to UserPrefs and opens email verification.
 */
package com.tortalor.ebssign.view.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity {

    private RelativeLayout personRtlayout, enterpriseRtLayout, protocolRtLayout;
    private CheckBox personCb, enterpriseCb, protocolCb;
    private EditText emailEdit, phoneEdit, pwdEdit, verificationCodeEdit;
    private TextView userAgreementText, confidentialityAgreementText;
    private Button clickSendBtn, nextBtn;
    private ImageView lookPwdImg;
    /**
     * count is the live countdown in seconds and time is its fixed starting value. initNextBtn
     * enables sending only while count equals time, meaning no countdown is running. getFaile
     * resets count to time, while the handler resets it to a literal 60, so the two starting
     * values must stay equal.
     */
    private int count = 60, time = 60;
    /**
     * beforePhone holds the number the last code was sent to, and nextValidation rejects a phone
     * field that differs from it. phone is rewritten both by initNextBtn and by
     * getVerificationCode.
     */
    private String beforePhone = "", phone;
    /**
     * Holds the code generated by the latest phoneValidationRequest; nextValidation compares the
     * typed code with it.
     */
    private String createCode = "";
    /**
     * 0 for a person account and 1 for an enterprise account. It is set from the checkboxes in
     * nextValidation, then sent with the request and stored in UserPrefs.
     */
    private int userType = 0;
    /**
     * True while the password field is masked; the lookPwdImg click flips it together with the
     * transformation method.
     */
    private boolean isPwd = false;
    /**
     * Suffix loaded once in initView and appended to count on the send button, so a count of 59
     * shows as "59" followed by this text.
     */
    private String retrySend;
    /**
     * Counts sends made by this activity instance, and getVerificationCode refuses once it reaches
     * 3. It is incremented before the request goes out, so failed sends still use up an attempt.
     */
    private int sendNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view lookup and listener wiring happens in initView, after the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * Static handle to the live instance, set in initView and cleared in onDestroy; it is null
     * while no register screen exists.
     */
    public static RegisterActivity registerActivity;

    private void initView() {
        // Publishes this instance through the static field before any views are bound.
        registerActivity = this;
        initTitle(getString(R.string.user_register));
        titleLeftText.setText("");
        retrySend = getString(R.string.retry_send);

        personRtlayout = (RelativeLayout) findViewById(R.id.personRtlayout);
        enterpriseRtLayout = (RelativeLayout) findViewById(R.id.enterpriseRtLayout);
        protocolRtLayout = (RelativeLayout) findViewById(R.id.protocolRtLayout);

        personCb = (CheckBox) findViewById(R.id.personCb);
        enterpriseCb = (CheckBox) findViewById(R.id.enterpriseCb);
        protocolCb = (CheckBox) findViewById(R.id.protocolCb);

        emailEdit = (EditText) findViewById(R.id.emailEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        verificationCodeEdit = (EditText) findViewById(R.id.verificationCodeEdit);

        lookPwdImg = (ImageView) findViewById(R.id.lookPwdImg);

        userAgreementText = (TextView) findViewById(R.id.userAgreementText);
        confidentialityAgreementText = (TextView) findViewById(R.id.confidentialityAgreementText);

        clickSendBtn = (Button) findViewById(R.id.clickSendBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        // Collects the four inputs in etTexts so that doThing and the protocol listener can test
        // them together with StringUtil.inputValidation. Each input also gets the shared
        // textWatcher.
        etTexts = new ArrayList<>();
        etTexts.add(emailEdit);
        etTexts.add(phoneEdit);
        etTexts.add(pwdEdit);
        etTexts.add(verificationCodeEdit);
        emailEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);
        verificationCodeEdit.addTextChangedListener(textWatcher);

        personRtlayout.setOnClickListener(onClickListener);
        enterpriseRtLayout.setOnClickListener(onClickListener);
        protocolRtLayout.setOnClickListener(onClickListener);
        lookPwdImg.setOnClickListener(onClickListener);
        clickSendBtn.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);
        userAgreementText.setOnClickListener(onClickListener);
        confidentialityAgreementText.setOnClickListener(onClickListener);

        // Starts masked, and isPwd is set to match so the first eye click unmasks.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isPwd = true;
        // Person is the default account type, so exactly one type is checked at start.
        personCb.setChecked(true);
        // Changing the checkbox is not a text edit, so this listener repeats initNextBtn's rule
        // for the next button: it is enabled only when the inputs pass validation and the
        // agreement is checked. The send button is left alone here.
        protocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isClick = StringUtil.inputValidation(etTexts);
                if (isClick && isChecked) {
                    nextBtn.setSelected(true);
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setSelected(false);
                    nextBtn.setEnabled(false);
                }
            }
        });
        // Called with false so next starts disabled; send is also disabled because the phone field
        // is empty.
        initNextBtn(false);
    }

    /**
     * One listener for all clickable views, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The person and enterprise rows act as a radio pair: clicking the row already
                // checked does nothing, and clicking the other one swaps the two checkboxes.
                case R.id.personRtlayout:
                    boolean person = personCb.isChecked();
                    if (!person) {
                        personCb.setChecked(true);
                        enterpriseCb.setChecked(false);
                    }
                    break;
                case R.id.enterpriseRtLayout:
                    boolean enterprise = enterpriseCb.isChecked();
                    if (!enterprise) {
                        enterpriseCb.setChecked(true);
                        personCb.setChecked(false);
                    }
                    break;
                case R.id.protocolRtLayout:
                    // Toggles the agreement; setChecked fires the listener above, which refreshes
                    // the next button.
                    boolean protocol = protocolCb.isChecked();
                    if (protocol) {
                        protocolCb.setChecked(false);
                    } else {
                        protocolCb.setChecked(true);
                    }
                    break;
                // Switches between masked and plain text, keeps the eye icon's selected state in
                // step, and puts the cursor back at the end of the text after the transformation
                // is swapped.
                case R.id.lookPwdImg:
                    if (isPwd) {
                        isPwd = false;
                        lookPwdImg.setSelected(true);
                        pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        pwdEdit.setSelection(pwdEdit.length());
                    } else {
                        isPwd = true;
                        lookPwdImg.setSelected(false);
                        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        pwdEdit.setSelection(pwdEdit.length());
                    }
                    break;
                case R.id.clickSendBtn:
                    // Checks the phone format locally, then looks up whether the number is taken
                    // (codeType 1) before any SMS is sent.
                    phoneVerify();
                    break;
                case R.id.nextBtn:
                    // Starts registration: the email format is checked here, and the other fields
                    // are checked in nextValidation only after the email lookup finds no user.
                    next();
                    break;
                case R.id.userAgreementText:
                    // Opens the agreement page in the in-app web view, passing the page address
                    // and the screen title as the uri and title extras.
                    Intent userIntent = new Intent();
                    userIntent.setClass(mContext, MyWebViewActivity.class);
                    userIntent.putExtra("uri", "https://www.docportal.example/ServiceAgreement.html");
                    userIntent.putExtra("title", getString(R.string.title_user_agreement));
                    startActivity(userIntent);
                    break;
                case R.id.confidentialityAgreementText:
                    Intent confidentialityIntent = new Intent();
                    confidentialityIntent.setClass(mContext, MyWebViewActivity.class);
                    confidentialityIntent.putExtra("uri", "https://www.docportal.example/PrivacyClause.html");
                    confidentialityIntent.putExtra("title", getString(R.string.title_confidentiality_agreement));
                    startActivity(confidentialityIntent);
                    break;
            }
        }
    };

    /**
     * Recomputes whether all four inputs pass StringUtil.inputValidation and refreshes both
     * buttons from that result.
     */
    @Override
    protected void doThing() {
        super.doThing();
        boolean isClick = StringUtil.inputValidation(etTexts);
        initNextBtn(isClick);
    }

    /**
     * Sets the next and send buttons together. Next needs valid inputs and a checked agreement.
     * Send needs an 11-character phone and no running countdown. For example, with "13800000000"
     * and count 60 equal to time, send is enabled; at count 57 during a countdown it stays
     * disabled even though the number is fine.
     */
    private void initNextBtn(boolean isClick) {
        if (isClick && protocolCb.isChecked()) {
            nextBtn.setSelected(true);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setSelected(false);
            nextBtn.setEnabled(false);
        }
        
        // Also refreshes the phone field as a side effect, trimmed of surrounding spaces.
        phone = phoneEdit.getText().toString().trim();
        if (StringUtil.isEmpty(phone) || phone.length() != 11 || time != count ) {
            clickSendBtn.setSelected(false);
            clickSendBtn.setEnabled(false);
        } else {
            clickSendBtn.setSelected(true);
            clickSendBtn.setEnabled(true);
        }
    }

    private void phoneVerify() {
        // Only a number accepted by RegexUtil.isMobileNumber reaches the server lookup; otherwise
        // a format toast is shown.
        String nextPhone = phoneEdit.getText().toString().trim();
        if (!RegexUtil.isMobileNumber(nextPhone)) {
            showToast(getString(R.string.phone_format_info));
            return;
        }
        searchContactRequest(1, nextPhone);
    }

    private void next() {
        // Only the email is validated before the lookup; password, phone and code are checked
        // afterwards in nextValidation.
        String nextEmail = emailEdit.getText().toString().trim();
        if (!RegexUtil.checkEmail(nextEmail)) {
            showToast(getString(R.string.email_format_info));
            return;
        }
        searchContactRequest(2, nextEmail);
    }

    /**
     * Each message lowers count by one and posts the next tick a second later until count reaches
     * 0, then resets to 60 and re-enables send. Starting from 60, the first tick at one second
     * shows 59, and after 60 ticks the button reads click-send again. It returns false, so the
     * message gets no further handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            count--;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                clickSendBtn.setText(count + retrySend);
            } else {
                count = 60;
                clickSendBtn.setSelected(true);
                clickSendBtn.setEnabled(true);
                clickSendBtn.setText(getString(R.string.click_send));
            }
            return false;
        }
    });

    /**
     * Runs only after the lookup finds the phone free. Once three sends have been made on this
     * screen, it shows a toast instead.
     */
    private void getVerificationCode() {
        if (sendNum == 3) {
            showToast(getString(R.string.send_verification_more));
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        // Remembers the number the code goes to, so a later edit of the phone field forces a new
        // send.
        beforePhone = phone;
        // Shows the full count (60 plus the suffix) at once, disables send and queues the first
        // tick before the request starts. A failed request undoes this through getFaile.
        clickSendBtn.setText(count + retrySend);
        clickSendBtn.setSelected(false);
        clickSendBtn.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
        sendNum ++;
        phoneValidationRequest(phone);
    }

    /**
     * Undoes a started countdown after a failed send. It drops the pending tick so the handler
     * stops, and it restores count to time so initNextBtn's equality test allows sending again.
     */
    private void getFaile() {
        handler.removeMessages(0);
        count = time;
        clickSendBtn.setSelected(true);
        clickSendBtn.setEnabled(true);
        clickSendBtn.setText(getString(R.string.click_send));
    }

    private void nextValidation() {
        // Checks run in this order and the first failure shows its toast and stops. If both type
        // boxes are checked, the enterprise test runs last and wins.
        if (!protocolCb.isChecked()) {
            showToast(getString(R.string.please_agree_protocol));
            return;
        }
        if (personCb.isChecked()) {
            userType = 0;
        }
        if (enterpriseCb.isChecked()) {
            userType = 1;
        }
        String nextEmail = emailEdit.getText().toString().trim();
        String nextPhone = phoneEdit.getText().toString().trim();
        String nextPwd = pwdEdit.getText().toString().trim();
        String verificationCode = verificationCodeEdit.getText().toString().trim();

        // The trimmed password must be 6 to 24 characters and pass RegexUtil.checkPwdTwoInput. For
        // example, "abc12" fails on length alone before the regex is tried.
        if (nextPwd.length() < 6 || nextPwd.length() > 24 || !RegexUtil.checkPwdTwoInput(nextPwd)) {
            showToast(getString(R.string.pwd_verification_prompt));
        } else if (!RegexUtil.isMobileNumber(nextPhone)) {
            showToast(getString(R.string.phone_format_info));
        } else if (!beforePhone.equals(nextPhone)) {
            showToast(getString(R.string.please_re_get_verification_code));
        } else if (!createCode.equals(verificationCode)) {
            showToast(getString(R.string.verification_code_empty_info));
        } else {
            registerRequest(nextEmail, nextPhone, nextPwd);
        }
    }

    /*启动网络获取手机验证码*/
    private void phoneValidationRequest(final String phone) {
        // Generates a fresh six-digit code on each send, replacing the previous one, and wraps it
        // between two localized strings to form the SMS body.
        createCode = "" + StringUtil.getSixRandomNum();
        String content = getString(R.string.validation_before) + createCode + " " +
                getString(R.string.validation_after);
        Map<String, String> params = new HashMap<>();
        params.put("To", phone);
        params.put("Body", content);

        // A reply with Code 1 means the SMS went out. Any other Code, a non-200 status or
        // unparsable JSON shows a message and calls getFaile to stop the countdown.
        OkHttpUtils.post("https://appapi.docportal.example/AppApi/Service/SendSms")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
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
                        // Skips UI work once the activity is finishing; otherwise it reports the
                        // failure and resets the countdown.
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !(isFinishing())) {
                            httpFail();
                            getFaile();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Closes any progress dialog still showing before opening its own, so only
                        // one dialog is on screen.
                        if (mContext != null && !(isFinishing())) {
                            stopProgressDialog(mContext);
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        // Only closes the dialog while the activity is still alive.
                        if (mContext != null && !(isFinishing())) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /**
     * Tells the user the phone or email is already registered. Retry just dismisses the dialog and
     * keeps the form, while go-login dismisses it and finishes this screen.
     */
    private void showRegisterDialog(String content) {
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, content, getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.go_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * codeType 1 means a phone lookup and any other value means an email lookup. The input is
     * URL-encoded into the query string and the params map stays empty. On a free result, control
     * moves to getVerificationCode or nextValidation.
     */
    private void searchContactRequest(final int codeType, final String inputCode) {
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.docportal.example/AppApi/UserInfo/GetUsers?UserName=" + Uri.encode(inputCode);
        OkHttpUtils.get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                JSONObject dataObj = dataObject.optJSONObject("Data");
                                // The input counts as taken if Code is 1 or if Data carries a
                                // non-empty UserId; either one alone brings up the dialog.
                                String userId = "";
                                if (dataObj != null) {
                                    userId = dataObj.optString("UserId");
                                }
                                // 用户以存在弹框
                                if (dataObject.optInt("Code") == 1 || !StringUtil.isEmpty(userId)) {
                                    String content = "";
                                    if (codeType == 1) {
                                        content = getString(R.string.phone_occupied);
                                    } else {
                                        content = getString(R.string.email_occupied);
                                    }
                                    showRegisterDialog(content);
                                } else {
                                    // Nothing matched, so the flow continues: phone lookups go on
                                    // to the SMS send, and email lookups go on to the full field
                                    // checks.
                                    if (codeType == 1) {
                                        getVerificationCode();
                                    } else {
                                        nextValidation();
                                    }
                                }
                            } catch (JSONException e) {
                                // No countdown has started at this point, so a failed lookup only
                                // shows a toast.
                                showToast(getResources().getString(R.string.get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Unlike the SMS request, no getFaile call is made here, because the
                        // countdown starts only after a successful lookup.
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !(isFinishing())) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The dialog shown here is closed in onAfter below, or replaced by the SMS
                        // request's onBefore.
                        if (mContext != null && !(isFinishing())) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (mContext != null && !(isFinishing())) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /*注册*/
    private void registerRequest(final String email, final String phone, final String pwd) {
        // userType comes from nextValidation, and the password is sent as MD5.EbsEncrypt of the
        // trimmed input rather than as typed.
        Map<String, String> params = new HashMap<>();
        params.put("userType", String.valueOf(userType));
        params.put("email", email);
        params.put("password", MD5.EbsEncrypt(pwd));
        params.put("telephone", phone);

        OkHttpUtils.post("https://appapi.docportal.example/AppApi/User/Register")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // On Code 1 the Data field holds the new user id. The account
                                // details go into UserPrefs before EmailVerificationActivity opens
                                // with isRegister true, and this screen finishes so Back does not
                                // return to it.
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.register_success_comple_email_verify));
                                    String userId = dataObject.optString("Data");
                                    UserPrefs.setUserId(userId);
                                    UserPrefs.setEmail(email);
                                    UserPrefs.setMobile(phone);
                                    UserPrefs.setUserPwd(pwd);
                                    UserPrefs.setUserType(userType);
                                    Intent mainIntent = new Intent();
                                    mainIntent.setClass(mContext, EmailVerificationActivity.class);
                                    mainIntent.putExtra("isRegister", true);
                                    startActivity(mainIntent);
                                    finish();
                                } else {
                                    // Any other Code shows the server's Message and leaves the
                                    // form as it was so the user can retry.
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string.register_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.register_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Reports the network failure only while the activity is still alive.
                        if (mContext != null && !(isFinishing())) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shows the progress dialog for the register request, which onAfter below
                        // closes.
                        if (mContext != null && !(isFinishing())) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        // Closes the dialog only while the activity is still alive.
                        if (mContext != null && !(isFinishing())) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroes count and drops any queued tick so the countdown stops with the screen, then
        // clears the static handle.
        count = 0;
        handler.removeMessages(0);
        registerActivity = null;
    }
}
