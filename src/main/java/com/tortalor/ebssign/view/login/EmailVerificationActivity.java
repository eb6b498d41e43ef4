/*
 * Runs an email verification screen: it shows the stored email, starts a 60-second resend
 * countdown as soon as it opens and lets the user enter a code to activate the account. A Handler
 * ticks the countdown once per second through the shared count field, keeping the send button
 * disabled until the count reaches zero or a send request fails. Both requests post the stored
 * user id, and a JSON reply whose Code is 1 counts as success. A successful activation opens
 * AuthenProcessActivity and closes this screen.
 */
package com.tortalor.ebssign.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationActivity extends BaseActivity {

    private TextView emailText;
    private Button clickSendBtn, completeBtn;
    private EditText verificationCodeEdit;

    /**
     * Seconds left before the send button is enabled again; sendEmail resets it to 60 and each
     * Handler tick lowers it by one.
     */
    private int count = 60;
    /**
     * Suffix shown after the remaining seconds on the send button, so a count of 59 displays as 59
     * followed by this text.
     */
    private String retrySend;
    /**
     * Read from the launching intent and passed on to AuthenProcessActivity after activation.
     */
    private boolean isRegister;
    private String createCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.verify_email));
        // When the flag is absent it defaults to false, which makes the first sendEmail call below
        // send a request.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        retrySend = getString(R.string.retry_send);
        emailText = (TextView) findViewById(R.id.emailText);
        verificationCodeEdit = (EditText) findViewById(R.id.verificationCodeEdit);
        clickSendBtn = (Button) findViewById(R.id.clickSendBtn);
        completeBtn = (Button) findViewById(R.id.completeBtn);
        // etTexts is the list that doThing checks, so the code field must be added to it for the
        // complete button ever to be enabled.
        etTexts = new ArrayList();

        //设置文本监听
        etTexts.add(verificationCodeEdit);
        verificationCodeEdit.addTextChangedListener(textWatcher);

        clickSendBtn.setOnClickListener(onClickListener);
        completeBtn.setOnClickListener(onClickListener);

        emailText.setText(UserPrefs.getEmail());
        // The complete button starts disabled because the code field is empty.
        initNextBtn(false);
        clickSendBtn.setSelected(true);
        clickSendBtn.setEnabled(true);
        // Starts the countdown at once; the request is sent only when isRegister is false.
        sendEmail(isRegister);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.completeBtn:
                    registerRequest();
                    break;

                case R.id.clickSendBtn:
                    // Manual resends always pass false, so every click sends a request, even when
                    // the screen was opened with isRegister true.
                    sendEmail(false);
                    break;
            }
        }
    };

    @Override
    protected void doThing() {
        super.doThing();
        // Re-checks every field in etTexts and enables the complete button only when
        // StringUtil.inputValidation accepts them.
        boolean isClick = StringUtil.inputValidation(etTexts);
        initNextBtn(isClick);
    }

    private void initNextBtn(boolean isClick) {
        if (isClick) {
            completeBtn.setSelected(true);
            completeBtn.setEnabled(true);
        } else {
            completeBtn.setSelected(false);
            completeBtn.setEnabled(false);
        }
    }

    private void sendEmail(boolean isRegister) {
        // The button is disabled before the first tick is queued, so it can't be clicked again
        // during a countdown, and at most one tick message is pending at a time.
        count = 60;
        clickSendBtn.setText(count + retrySend);
        clickSendBtn.setSelected(false);
        clickSendBtn.setEnabled(false);
        // The first tick runs one second later and lowers the count from 60 to 59.
        handler.sendEmptyMessageDelayed(0, 1000);
        if (!isRegister) {
            //发送邮件
            emailValidationRequest();
        }
    }

    /**
     * Each tick reschedules itself while the count stays above zero. After 60 ticks, about a
     * minute, the count reaches 0 and the button is enabled again with the click-send text.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            count--;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                clickSendBtn.setText(count + retrySend);
            } else {
                clickSendBtn.setSelected(true);
                clickSendBtn.setEnabled(true);
                clickSendBtn.setText(getString(R.string.click_send));
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs.
            return false;
        }
    });

    /**
     * Cancels the pending tick so the countdown stops, and restores the send button, letting the
     * user retry at once after a failed send.
     */
    private void getFaile() {
        handler.removeMessages(0);
        clickSendBtn.setSelected(true);
        clickSendBtn.setEnabled(true);
        clickSendBtn.setText(getString(R.string.click_send));
    }

    //请求发送邮箱验证码
    private void emailValidationRequest() {
        createCode = StringUtil.getSixRandomNum() + "";
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        OkHttpUtils.post("https://appapi.vendor.example/AppApi/User/SendActivationCode")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A null response or any status other than 200 is handled as a failure in
                        // the else branch below.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // Any Code other than 1 shows the server's Message and resets the
                                // send button. A reply that is not valid JSON shows a generic
                                // failure instead.
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.send_verification_email));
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
                        // The activity may be finishing or destroyed by the time the callback
                        // runs, so UI work is skipped in that case; the same guard is used for the
                        // progress dialog.
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            // The dialog is shown before the request starts and dismissed in
                            // onAfter.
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
     * Posts the user id and the trimmed code from the input field. A failure shows a message and
     * leaves the countdown and send button unchanged.
     */
    private void registerRequest() {
        final String verificationCode = verificationCodeEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ActiveCode", verificationCode);
        OkHttpUtils.post("https://appapi.vendor.example/AppApi/User/UserEmailAtivation")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(dataObject.optString("Message"));
                                    // Passes isRegister on and sets isJump to true for the next
                                    // screen, then finishes this one so that Back does not return
                                    // here.
                                    Intent mainIntent = new Intent();
                                    mainIntent.setClass(mContext, AuthenProcessActivity.class);
                                    mainIntent.putExtra("isRegister", isRegister);
                                    mainIntent.putExtra("isJump", true);
                                    startActivity(mainIntent);
                                    finish();
                                } else {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the count to zero and drops any queued tick so the countdown does not keep updating
        // the button after the activity is destroyed.
        count = 0;
        handler.removeMessages(0);
    }
}
