/*
 * Collects feedback text and an optional contact, then posts both with the user id. Submit rejects
 * feedback that is empty after trimming. A text watcher marks the submit button as selected while
 * the field holds any characters and updates the word counter. A reply with Code 1 toasts the
 * server message and closes the screen; other outcomes leave it open, and unlike the sibling
 * screens no progress dialog is shown.
 */
package com.tortalor.ebssign.view.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEtText;
    private EditText contactEtText;
    private TextView wordCountText;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.feedback));
        titleLeftText.setText("");
        feedbackEtText = (EditText) findViewById(R.id.feedbackEtText);
        contactEtText = (EditText) findViewById(R.id.contactEtText);
        wordCountText = (TextView) findViewById(R.id.wordCountText);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, while the watcher below
                // uses the untrimmed length; three spaces select the button, yet submit is
                // rejected.
                String feedback = feedbackEtText.getText().toString().trim();
                if (StringUtil.isEmpty(feedback)) {
                    showToast(getString(R.string.feedback_verify_info));
                } else {
                    feedbackRequest(feedback);
                }
            }
        });

        feedbackEtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Selected state only changes the button's look; clicks are handled the same
                // whether or not it is selected.
                if (s.length() > 0) {
                    submitBtn.setSelected(true);
                } else {
                    submitBtn.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is the current length joined to a string resource, e.g. 12
                // characters gives "12" followed by that text; no length limit is enforced here.
                wordCountText.setText(s.length() + getString(R.string.five_hundred_word_count));
            }
        });
    }

    private void feedbackRequest(String feedback) {
        Map<String, String> params = new HashMap<>();
        params.put("FeedbackContent", feedback);
        // The contact is trimmed and sent even when empty.
        String phone = contactEtText.getText().toString().trim();
        params.put("Contact", phone);
        params.put("UserId", UserPrefs.getUserId());
        PostRequest request = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/UserInfo/AddUserFeedBack").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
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
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Failure toasts in this screen, including the parse-error branch, use the
                // register_fail string.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            // finish is called without setResult, so the calling screen receives
                            // the default result.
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
        });
    }
}
