/*
 * Shows the user's order history one page at a time in a RefreshListView, posting user id, a
 * BillState of "-1", page index and page size. Pulling from the top resets pageIndex to 1 and
 * fetches again; pulling from the bottom asks for the next page. pageIndex and pageSize are
 * inherited from BaseListActivity and shared by both listeners and the callback. The callback
 * replaces the list when pageIndex is 1, appends otherwise, steps the page back on error, and
 * drops records whose bill state is 0.
 */
package com.tortalor.ebssign.view.my;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseListActivity;
import com.tortalor.ebssign.view.custom.RefreshListView;
import com.tortalor.ebssign.view.my.adapter.BuyRecordAdapter;
import com.tortalor.ebssign.view.my.model.BuyRecordItem;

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
 * 购买记录
 */
public class BuyRecordActivity extends BaseListActivity {

    private RefreshListView buyRecordListView;
    private List<BaseItem> recordList;
    private BuyRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_record);
        initView();
        // The first load uses the inherited pageIndex as it stands.
        getBuyRecordRequest();
    }

    private void initView() {
        initTitle(getString(R.string.buy_record));
        titleLeftText.setText("");
        buyRecordListView = (RefreshListView) findViewById(R.id.buyRecordListView);
        recordList = new ArrayList<>();
        // The adapter gets the list through setList, and the response callback later changes that
        // same list in place.
        recordAdapter = new BuyRecordAdapter(mContext);
        recordAdapter.setList(recordList);
        buyRecordListView.setAdapter(recordAdapter);
        initRefreshListView();
    }

    private void initRefreshListView() {

        buyRecordListView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list rather than append to
                // it.
                pageIndex = 1;
                getBuyRecordRequest();
            }
        });

        buyRecordListView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                // The page number advances before the request; a failed request rolls it back, so
                // the next bottom refresh asks for the same page again.
                pageIndex++;
                getBuyRecordRequest();
            }
        });
    }

    private void getBuyRecordRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        // The value -1 is sent as the string "-1"; the records that come back are still filtered
        // by state below.
        params.put("BillState", String.valueOf(-1));
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));

        PostRequest request = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/Order/GetOrderInfo").params(params);
        request.execute(new StringCallback() {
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
                    // In the OkHttpUtils callback flow onAfter runs after both success and error,
                    // so the pull indicator is ended either way.
                    buyRecordListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // A failed bottom refresh rolls the page number back, so the page is asked again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            // Page 1 replaces the list; later pages append, so with pageIndex 3
                            // the rows of pages 1 and 2 stay and new rows follow them.
                            if (pageIndex == 1) {
                                recordList.clear();
                                recordAdapter.notifyDataSetChanged();
                            }
                            JSONArray dataArray = dataObject.getJSONArray("Data");
                            if (dataArray != null) {
                                int length = dataArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obj = dataArray.optJSONObject(i);
                                        BuyRecordItem item = new BuyRecordItem(obj);
                                        // 账单状态为 0 的记录不显示
                                        if (item.getBillState() != 0) {
                                            // Because of this filter a page can add fewer than
                                            // pageSize rows, or none at all.
                                            recordList.add(item);
                                        }
                                    }
                                    // When a first page filters down to nothing, the clear above
                                    // has already notified the adapter, so the list shows empty.
                                    if (recordList.size() > 0) {
                                        recordAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // Only onError rolls pageIndex back; this branch and the parse-failure
                            // branch keep the advanced page number.
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }
        });
    }
}
