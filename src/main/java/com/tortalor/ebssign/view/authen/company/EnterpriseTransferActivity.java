/*
 * Collects a transfer amount for an enterprise application and posts it to the server. The
 * application id comes from the "requestId" intent extra in initView. The button handler calls
 * submitAmountRequest only once the trimmed amount is non-empty. The request sends the user id,
 * that id and the amount as form params, with a progress dialog opened in onBefore and closed in
 * onAfter. A reply with Code 1 shows its Message and closes the screen; any other reply leaves it
 * open with a toast.
 */
package com.tortalor.ebssign.view.authen.company;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class EnterpriseTransferActivity extends BaseActivity{
    /**
     * Application form id read from the launching intent; it is null if the extra was not
     * supplied, and it is sent as ApplyFormId as it stands.
     */
    private String requestId;

    private EditText amountEdit;
    private Button completeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_transfer);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.wait_censor));
        requestId = getIntent().getStringExtra("requestId");
        amountEdit = (EditText) findViewById(R.id.amountEdit);
        completeBtn = (Button) findViewById(R.id.completeBtn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so it shows the prompt
                // instead of sending a request.
                String amount=amountEdit.getText().toString().trim();
                if(StringUtil.isEmpty(amount)){
                    showToast(getString(R.string.inputconfirmation_amount_prompt));
                }else{
                    submitAmountRequest(amount);
                }
            }
        });
    }

    private void submitAmountRequest( String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ApplyFormId", requestId);
        params.put("TransferAmount", amount);

        PostRequest request = OkHttpUtils.post("https://appservice.example/AppApi/UserInfo/TransferAmount").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Only an HTTP 200 with a response gets its body parsed; any other status, or no
                // response, falls to the generic submit-failure toast.
                if(response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    JSONObject dataObject;
                    try {
                        dataObject = new JSONObject(s);
                        // Success is judged by the server's own Code field, so an HTTP 200 whose
                        // Code is anything else, or missing (optInt then yields 0), counts as a
                        // rejection and keeps the screen open.
                        if(dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            finish();
                        }else{
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.submit_fail));
                    }
                }else{
                    showToast(getResources().getString(R.string.submit_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // The check skips UI work once the activity is finishing, since this callback can
                // run after the user has left the screen.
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
