/*
 * Runs a contract search screen: the search button reads the trimmed name from the edit box and
 * posts it with the user id to the contract endpoint, and the success callback rebuilds the shared
 * signList that SignAdapter displays. Tapping a row stores the tapped item in signItem, then
 * either opens the draft editor or asks for storage permission; doStorageThing opens the viewer
 * for that same stored item. When the viewer returns RESULT_OK, the search is rerun from page 1,
 * so the list reflects any change made there. A progress dialog wraps each request, and both
 * dialog calls are skipped once the activity is finishing.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.contract.LookContractActivity;
import com.tortalor.ebssign.view.sign.adapter.SignAdapter;
import com.tortalor.ebssign.view.sign.model.SignItem;

import java.util.ArrayList;
import java.util.Arrays;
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
 * 合同搜索
 */
public class ContractSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private Button searchBtn;
    private TextView searchNumText;
    private ListView listView;
    private ImageView delImg;
    private SignAdapter signAdapter;
    /**
     * Backing list owned by this activity and handed to signAdapter once in initView; the search
     * callback clears and refills this same instance, so the adapter only needs
     * notifyDataSetChanged.
     */
    private List<BaseItem> signList;
    /**
     * Last tapped row, kept as a field because doStorageThing runs apart from the click and must
     * still know which contract to open.
     */
    private SignItem signItem;
    /**
     * Request code that ties the viewer's result in onActivityResult back to this screen.
     */
    private static final int LOOK_CONTRACT = 1;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchBtn:
                    // A new search always starts at page 1, which makes the response callback
                    // clear the old results instead of appending to them.
                    pageIndex = 1;
                    searchContractRequest();
                    break;
                case R.id.delImg:
                    // Clearing the text also fires the TextWatcher with an empty string, which
                    // hides this clear button again.
                    searchEdit.setText("");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_search);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.search_contract));
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchNumText = (TextView) findViewById(R.id.searchNumText);
        delImg = (ImageView) findViewById(R.id.delImg);
        delImg.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);
        listView = (ListView) findViewById(R.id.listView);
        signList = new ArrayList<>();
        signAdapter = new SignAdapter(mContext);
        signAdapter.setList(signList);
        // Puts the shared adapter in its search mode for this screen.
        signAdapter.setSearch(true);
        listView.setAdapter(signAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds BaseItem, but every entry added by the search callback is a
                // SignItem, so the cast matches what was stored at this position.
                signItem = (SignItem) signList.get(position);
                // State 1 rows go to the create screen as a draft for editing; all other states go
                // to the read-only viewer, which first needs the storage permission.
                if (signItem.getContractState() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("contactId", signItem.getContractId());
                    intent.putExtra("operateType", ContractType.DRAFT);
                    intent.setClass(mContext, CreateContractActivity.class);
                    startActivity(intent);
                } else {
                    checkStoragePermission();
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入框有内容时显示清除按钮
                if (s.length() > 0) {
                    delImg.setVisibility(View.VISIBLE);
                } else {
                    delImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the signItem stored by the last row tap, so it reflects whichever row was tapped most
     * recently.
     */
    @Override
    protected void doStorageThing() {
        super.doStorageThing();
        Intent intent = new Intent();
        intent.setClass(mContext, LookContractActivity.class);
        // A state missing from the list below makes indexOf return -1; for example, state 20 sits
        // at position 2, so the viewer gets tab 2.
        intent.putExtra("contractId", signItem.getContractId());
        // The viewer takes the tab index that the contract state stands for, as the list sends it.
        intent.putExtra("operateType", Arrays.asList(1, 21, 20, 4, 3, 5, 50).indexOf(signItem.getContractState()));
        intent.putExtra("otherSignType", signItem.getSignType());
        // Started for a result so that onActivityResult can refresh the search when the viewer
        // reports a change.
        startActivityForResult(intent, LOOK_CONTRACT);
    }

    /**
     * 按合同名称搜索合同
     */
    private void searchContractRequest() {
        String contractName = searchEdit.getText().toString().trim();
        // An empty or whitespace-only name only shows a prompt and sends no request.
        if (StringUtil.isEmpty(contractName)) {
            showToast(getString(R.string.contract_search_input));
        } else {
            // Asks for up to 999 rows in one page, so a single request normally brings back the
            // whole match set and no paging is done here.
            pageSize = 999;
            Map<String, String> map = new HashMap<>();
            map.put("UserId", UserPrefs.getUserId());
            map.put("ContractName", contractName);
            map.put("State", "0");
            map.put("PageIndex", String.valueOf(pageIndex));
            map.put("PageSize", String.valueOf(pageSize));
            OkHttpUtils.post("https://api.contracts.example/AppApi/MyContract/GetContract")
                    .params(map)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            // Only an HTTP 200 response is parsed; any other status, or no
                            // response at all, shows the generic load-failure toast.
                            if (response != null && response.code() == 200) {
                                HhxhLog.i("Result:" + s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The body's own Code field must be 1 for success; otherwise
                                    // the server's Message text is shown and the list is left as
                                    // it was.
                                    if (jsonObject.optInt("Code") == 1) {
                                        // Page 1 replaces the results; any other page would append
                                        // to them.
                                        if (pageIndex == 1) {
                                            signList.clear();
                                        }
                                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                        if (jsonArray != null) {
                                            // count is the number of entries in this response,
                                            // which with the large page size is the total shown in
                                            // the label, e.g. 3 entries give found + 3 +
                                            // row_records.
                                            count = jsonArray.length();
                                            searchNumText.setText(getString(R.string.found) + count + getString(R.string.row_records));
                                            JSONObject object;
                                            if (count > 0) {
                                                for (int i = 0; i < count; i++) {
                                                    object = jsonArray.optJSONObject(i);
                                                    // A local variable that shadows the field, so
                                                    // building rows here never changes the item a later
                                                    // click or doStorageThing will use.
                                                    SignItem signItem = new SignItem(object);
                                                    signList.add(signItem);
                                                }
                                            }
                                            // Called even when count is 0, so an empty result
                                            // clears the rows shown before.
                                            signAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        showToast(jsonObject.optString("Message"));
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON or lacks the Data array ends
                                    // here with the same failure toast as a bad status.
                                    showToast(getResources().getString(R.string.get_data_fail));
                                }
                            } else {
                                showToast(getResources().getString(R.string.get_data_fail));
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // The guard avoids touching dialogs or views after the activity is
                            // finishing, since the response can arrive after the user has left.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unchanged return from the viewer leaves the current results alone.
        if (requestCode == LOOK_CONTRACT && resultCode == RESULT_OK) {
            pageIndex = 1;
            searchContractRequest();
        }
    }
}
