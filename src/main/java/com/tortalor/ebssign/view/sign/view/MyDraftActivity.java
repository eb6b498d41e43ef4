/*
 * Shows the current user's saved contract drafts in a pull-to-refresh list and opens a tapped
 * draft in the contract creation screen. onCreate builds the list and adapter, then posts one
 * request for every draft. The callback parses the JSON reply into SignItem objects and appends
 * them to signList, the list the adapter displays. Pulling from the top resets to page 1 and asks
 * again, which clears the list before refilling it. A progress dialog is shown for the length of
 * each request.
 */
package com.tortalor.ebssign.view.sign.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseListActivity;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.custom.RefreshListView;
import com.tortalor.ebssign.view.sign.adapter.SignAdapter;
import com.tortalor.ebssign.view.sign.model.SignItem;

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

public class MyDraftActivity extends BaseListActivity {


    private List<BaseItem> signList;
    private RefreshListView listView;
    private SignAdapter signAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_draft);

        // initView must run before the request, because the response callback writes into signList
        // and signAdapter and ends the listView refresh.
        initView();

        getContractDraftRequest();
    }

    private void initView() {
        initTitle(getString(R.string.my_draft));
        listView = (RefreshListView) findViewById(R.id.listView);
        signList = new ArrayList<BaseItem>();
        signAdapter = new SignAdapter(mContext);
        signAdapter.setList(signList);
        listView.setAdapter(signAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and the rest are offset by one, so tapping position 3
                // opens signList entry 2.
                if (position > 0) {
                    SignItem signItem = (SignItem) signList.get(position - 1);
                    Intent createIntent = new Intent();
                    createIntent.setClass(mContext, CreateContractActivity.class);
                    // Both the whole item and its contract id are passed as extras to the creation
                    // screen.
                    createIntent.putExtra("signItem", signItem);
                    createIntent.putExtra("contactId", signItem.getContractId());
                    startActivity(createIntent);
                }
            }
        });

        listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageIndex to 1 makes the response handler clear the old rows, so a
                // refresh replaces the list instead of appending to it.
                pageIndex = 1;
                getContractDraftRequest();
            }
        });
        listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                // Every draft already comes back in one request, so a bottom pull has nothing more
                // to load and only ends the refresh indicator.
                listView.onRefreshComplete();
            }
        });
    }

    private void getContractDraftRequest() {
        // 此页面不分页，一次取全部
        pageSize = 999;
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", UserPrefs.getUserId());// 用户ID
        params.put("State", "1"); // 状态：1暂存
        params.put("PageIndex", String.valueOf(pageIndex));//分页页码
        params.put("PageSize", String.valueOf(pageSize));//分页每页记录最大数

        PostRequest post = OkHttpUtils.post("https://appapi.contracts.example/AppApi/MyContract/GetContract").params(params);

        post.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // The body is only parsed for a non-null HTTP 200 response; anything else shows
                // the generic failure toast.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        int code = dataObject.optInt("Code");
                        if (code == 1) { // 成功
                            // The list is cleared and redrawn before new rows are added, so an
                            // empty reply on page 1 still leaves an empty list on screen.
                            if (pageIndex == 1) {
                                signList.clear();
                                signAdapter.notifyDataSetChanged();
                            }
                            // getJSONArray throws when "Data" is missing or not an array, which
                            // lands in the catch below and shows the failure toast.
                            JSONArray jArray = dataObject.getJSONArray("Data");
                            if (jArray != null) {
                                // count, an inherited field, is set to the number of rows in this
                                // reply, not the list total.
                                count = jArray.length();
                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        JSONObject jObj = jArray.optJSONObject(i);
                                        SignItem signItem = new SignItem(jObj);
                                        signList.add(signItem);
                                    }
                                    // The adapter is notified only when there are rows to show.
                                    if (signList.size() > 0) {
                                        signAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {// 失败
                            // On a non-success Code, the server's own Message text is shown to the
                            // user.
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
                // The guard skips UI work once the activity is finishing.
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
                // This runs after the success or error handler, so the dialog and the pull
                // indicator are ended on either path.
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                    listView.onRefreshComplete();
                }
            }
        });
    }

}
