/*
 * Shows one contract's name, validity period and a list of its state entries. onCreate runs
 * initView, which reads the contractId extra and binds an empty list to the adapter, then starts a
 * single GET request; the response callback fills the header texts and appends one
 * ContractDetailItem per entry of ContractStateInfos before notifying the adapter. The progress
 * dialog opens in onBefore and closes in onAfter, and both steps, like the error handler, run only
 * while the activity is not finishing.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contractmanager.adapter.ContractDetailAdapter;
import com.tortalor.ebssign.view.contractmanager.model.ContractDetailItem;
import com.tortalor.ebssign.view.custom.MyListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同详情页面
 */
public class ContractDetailActivity extends BaseActivity {

    private TextView contractNameText, validityPeriodText;
    private MyListview detailListView;

    //数据相关
    private String contractId;
    /**
     * The adapter receives the same list instance the response callback appends to, so
     * notifyDataSetChanged alone is enough to show new entries.
     */
    private ContractDetailAdapter detailAdapter;
    private List<ContractDetailItem> detailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        // initView must run first: it sets contractId, from which the request URL is built, and
        // creates the list and adapter the callback writes to.
        initView();
        getContractDetailRequest();
    }

    private void initView() {
        contractId = getIntent().getStringExtra("contractId");
        initTitle(getString(R.string.contract_detail));
        contractNameText = (TextView) findViewById(R.id.contractNameText);
        validityPeriodText = (TextView) findViewById(R.id.validityPeriodText);
        detailListView = (MyListview) findViewById(R.id.detailListView);
        detailList = new ArrayList<>();
        detailAdapter = new ContractDetailAdapter(mContext, detailList);
        detailListView.setAdapter(detailAdapter);
    }

    /**
     * 获取合同详情请求
     */
    private void getContractDetailRequest() {
        // The map stays empty; the contract id travels in the URL query string instead.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.contracts.example/AppApi/Contract/GetContractInfo?ContractId=" + contractId;
        OkHttpUtils.get(url).params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                // A missing response or any non-200 status ends in the generic get_data_fail
                // toast; the server's own Code field is checked only after that.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + result);
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        if (dataObject.optInt("Code") == 1) {
                            // getJSONObject throws when Data is absent, which lands in the
                            // JSONException branch and shows get_data_fail rather than the server
                            // message.
                            JSONObject dataObj = dataObject.getJSONObject("Data");
                            contractNameText.setText(getString(R.string.contract_detail_name) + dataObj.optString("ContractName"));
                            String validityPeriod;
                            // SignDeadline 0 gives the permanent text; any other value gives the
                            // seven-days text.
                            if (dataObj.optInt("SignDeadline") == 0) {
                                validityPeriod = getString(R.string.permanent);
                            } else {
                                validityPeriod = getString(R.string.seven_days);
                            }
                            validityPeriodText.setText(getString(R.string.contract_validity_period) + validityPeriod);
                            if (dataObj != null) {
                                JSONArray dataArray = dataObj.optJSONArray("ContractStateInfos");
                                if (dataArray != null) {
                                    int length = dataArray.length();
                                    if (length > 0) {
                                        // detailList is not cleared first; the request runs only
                                        // from onCreate, so the list starts empty.
                                        for (int i = 0; i < length; i++) {
                                            ContractDetailItem detailItem = new ContractDetailItem(dataArray.getJSONObject(i));
                                            detailList.add(detailItem);
                                        }
                                    }
                                }
                            }
                            detailAdapter.notifyDataSetChanged();
                        } else {
                            showToast(dataObject.optString("Message"));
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
                // Skipped once the activity is finishing, so no failure UI is raised on a closing
                // window.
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
                // Closes the dialog opened in onBefore, under the same finishing guard.
                if (mContext != null && !isFinishing())
                stopProgressDialog(mContext);
            }
        });
    }
}
