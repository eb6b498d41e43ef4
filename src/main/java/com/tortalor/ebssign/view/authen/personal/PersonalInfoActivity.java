/*
 * Collects a user's real name, ID card number, bank card number and phone number, sends a
 * six-digit SMS code to that phone, and submits the details once the typed code matches. Each text
 * change goes through doThing into initNextBtn, which enables the next button only when all five
 * fields pass StringUtil.inputValidation, and the send button only for an 11-digit phone while no
 * countdown runs. Sending a code stores the phone in beforePhone and the code in createCode, then
 * starts a one-second Handler countdown in count. nextVerification checks against both before
 * posting the identity request and opening PersonalAuthenActivity.
 */
package com.tortalor.ebssign.view.authen.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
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
 * 用户个人信息页面
 */

public class PersonalInfoActivity extends BaseActivity {

    private EditText actualNameEtText;
    private EditText documentNumberEtText;
    private EditText bankNumberEtText;
    private EditText phoneEtText;
    private EditText verificationCodeEtText;
    private Button clickSendBtn;
    private Button nextBtn;
    /**
     * Seconds left in the resend countdown; it equals time (60) whenever no countdown is running,
     * and initNextBtn relies on that equality to allow the send button.
     */
    private int count = 60;
    /**
     * Full countdown length; getFaile resets count to this value when sending fails.
     */
    private int time = 60;
    /**
     * Suffix shown after the remaining seconds on the send button, so the label reads the number
     * of seconds followed by this text.
     */
    private String retrySend;
    //名字
    private String name;
    //身份证
    private String idCard;
    //银行卡
    private String bank;
    //手机号
    private String phone;
    //手机号
    private String beforePhone;
    //验证码
    private String createCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initView();
    }

    /**
     * One listener serves both buttons and dispatches on view id; any other view falls to the
     * default branch and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nextBtn:
                    nextVerification();
                    break;
                case R.id.clickSendBtn:
                    getVerifyCodeVerify();
                    break;
                default:
                    break;
            }
        }
    };

    //初始化视图
    private void initView() {
        initTitle(getString(R.string.fill_person_info));
        retrySend = getString(R.string.retry_send);
        actualNameEtText = (EditText) findViewById(R.id.actualNameEtText);
        documentNumberEtText = (EditText) findViewById(R.id.documentNumberEtText);
        bankNumberEtText = (EditText) findViewById(R.id.bankNumberEtText);
        phoneEtText = (EditText) findViewById(R.id.phoneEtText);
        verificationCodeEtText = (EditText) findViewById(R.id.verificationCodeEtText);

        clickSendBtn = (Button) findViewById(R.id.clickSendBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        clickSendBtn.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);

        // All five fields, including the code field, go into etTexts, so doThing's validation
        // needs every one filled before next is enabled.
        etTexts = new ArrayList<>();
        etTexts.add(actualNameEtText);
        etTexts.add(documentNumberEtText);
        etTexts.add(bankNumberEtText);
        etTexts.add(phoneEtText);
        etTexts.add(verificationCodeEtText);

        actualNameEtText.addTextChangedListener(textWatcher);
        documentNumberEtText.addTextChangedListener(textWatcher);
        bankNumberEtText.addTextChangedListener(textWatcher);
        phoneEtText.addTextChangedListener(textWatcher);
        verificationCodeEtText.addTextChangedListener(textWatcher);

        // Both buttons start disabled because the fields are empty; the same call also evaluates
        // the send button.
        initNextBtn(false);
    }

    //输入框改变后的操作
    @Override
    protected void doThing() {
        super.doThing();
        // Runs on each text change, so both buttons always reflect the current input.
        boolean isClick = StringUtil.inputValidation(etTexts);
        initNextBtn(isClick);
    }

    //初始化按钮
    private void initNextBtn(boolean isClick) {
        if (isClick) {
            nextBtn.setSelected(true);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setSelected(false);
            nextBtn.setEnabled(false);
        }

        // Also refreshes phone; time == count means no countdown is running. For example, after 18
        // ticks count is 42, so the send button stays off even for a valid 11-digit number.
        phone = phoneEtText.getText().toString().trim();
        if (!StringUtil.isEmpty(phone) && (phone.length() == 11) && (time == count)) {
            clickSendBtn.setSelected(true);
            clickSendBtn.setEnabled(true);
        } else {
            clickSendBtn.setSelected(false);
            clickSendBtn.setEnabled(false);
        }
    }

    //验证手机号码是否正确
    private void getVerifyCodeVerify() {

        phone = phoneEtText.getText().toString().trim();
        // Remembers which number the code was sent to; nextVerification refuses to submit if the
        // phone field has changed since.
        beforePhone = phone;
        if (RegexUtil.isMobileNumber(phone)) {
            // Shows the full 60 at once; the first tick arrives a second later and decrements
            // count to 59.
            clickSendBtn.setText(count + retrySend);
            clickSendBtn.setSelected(false);
            clickSendBtn.setEnabled(false);

            // The countdown starts before the request so the button is already locked against
            // repeat taps; getFaile stops it if sending fails.
            handler.sendEmptyMessageDelayed(0, 1000);
            phoneValidationRequest(phone);
        } else {
            showToast(getString(R.string.phone_format_info));
        }
    }

    //验证信息格式是否正确
    private void nextVerification() {
        name = actualNameEtText.getText().toString().trim();
        idCard = documentNumberEtText.getText().toString().trim();
        bank = bankNumberEtText.getText().toString().trim();
        phone = phoneEtText.getText().toString().trim();
        String verifyCode = verificationCodeEtText.getText().toString().trim();

        // Checks run in this order and stop at the first failure with a toast: same phone,
        // matching code, ID card, bank card, then phone format. Until a code has been sent,
        // beforePhone is null, so equals is false and the user is asked to get a code.
        if (!phone.equals(beforePhone)) {
            showToast(getString(R.string.please_re_get_verification_code));
            return;
        }
        // Compared with the code generated in phoneValidationRequest, not checked by a server.
        if (!createCode.equals(verifyCode)) {
            showToast(getString(R.string.verification_code_empty_info));
            return;
        }
        if (!RegexUtil.isIDCode(idCard)) {
            showToast(getString(R.string.iccard_format_info));
            return;
        }
        if (!RegexUtil.isBankNumber(bank)) {
            showToast(getString(R.string.bank_format_info));
            return;
        }
        if (!RegexUtil.isMobileNumber(phone)) {
            showToast(this.getString(R.string.phone_format_info));
        } else {
            uploadInfoRequest();
        }
    }

    //若获取验证码失败
    private void getFaile() {
        // Drops the pending tick to stop the countdown and sets count back to time, so initNextBtn
        // can enable the send button again.
        handler.removeMessages(0);
        count = time;
        clickSendBtn.setEnabled(true);
        clickSendBtn.setText(getString(R.string.click_send));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the handler does not update views after the activity is
        // destroyed.
        handler.removeMessages(0);
    }

    //获取手机验证码接口
    private void phoneValidationRequest(String phone) {

        // A fresh code replaces the previous one on each send, so only the latest SMS code passes
        // nextVerification.
        createCode = "" + StringUtil.getSixRandomNum();
        // The SMS body is the code placed between two localized strings.
        String content = getString(R.string.validation_before) + createCode + " " + getString(R.string.validation_after);

        Map<String, String> params = new HashMap<>();
        params.put("To", phone);
        params.put("Body", content);

        OkHttpUtils.post("https://appapi.signing.example/AppApi/Service/SendSms")
                .params(params)
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        // Success needs HTTP 200 and a JSON Code of 1; a different Code shows the
                        // server's Message. Each failure path, including bad JSON, calls getFaile
                        // to end the countdown.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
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
                        // Skips UI work when the activity is already gone or finishing.
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        httpFail();
                        getFaile();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        // Shows a progress dialog for the request; onAfter closes it.
                        startProgressDialog(mContext, getString(R.string.get_data));
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String t, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, t, call, response, e);
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        stopProgressDialog(mContext);
                    }
                });
    }

    //提交用户认证信息接口
    private void uploadInfoRequest() {
        // Sends the values captured in nextVerification; the phone number goes out as
        // UserBankMobile.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("Name", name);
        params.put("IdCardNo", idCard);
        params.put("UserBankMobile", phone);
        params.put("BankAccount", bank);

        OkHttpUtils.post("https://appapi.signing.example/AppApi/UserInfo/PersonIdentify")
                .params(params)
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
                                // On Code 1 this screen opens PersonalAuthenActivity and finishes
                                // itself; any other Code shows the server's Message and keeps the
                                // form.
                                if (dataObject.optInt("Code") == 1) {
                                    Intent nextIntent = new Intent();
                                    nextIntent.setClass(mContext, PersonalAuthenActivity.class);
                                    startActivityForResult(nextIntent, RESULT_OK);
                                    finish();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON gets the same failure toast as a non-200
                                // response.
                                showToast(getResources().getString(R.string.register_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.register_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Skips the failure handling when the activity is gone or finishing.
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        httpFail();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        // Same progress dialog as the SMS request, closed in onAfter.
                        startProgressDialog(mContext, getString(R.string.get_data));
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String t, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, t, call, response, e);
                        if (mContext == null || isFinishing()) {
                            return;
                        }
                        stopProgressDialog(mContext);
                    }
                });
    }

    /**
     * Ticks once a second: each message decrements count and schedules the next while count stays
     * positive. Starting from 60, the 60th tick reaches 0, which resets count to 60 and turns the
     * send button back on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            --count;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                clickSendBtn.setText(count + retrySend);
            } else {
                count = 60;
                clickSendBtn.setEnabled(true);
                clickSendBtn.setSelected(true);
                clickSendBtn.setText(getString(R.string.click_send));
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes RESULT_OK on to this activity's caller only when both the request code and the
        // result code equal RESULT_OK.
        if ((requestCode == RESULT_OK) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
