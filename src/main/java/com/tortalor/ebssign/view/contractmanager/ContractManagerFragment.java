/*
 * Shows the user's contracts as a paged, pull-to-refresh list filtered by one of seven tabs. A tab
 * click or onResume calls setFocus, which turns the tab into a server State code, highlights the
 * tab, resets pageIndex to 1 and calls getContractListRequest; pulling down does the same reset,
 * while pulling up advances pageIndex. The response clears the inherited list on page 1 and
 * appends otherwise, then refreshes the adapter. Tapping a row opens the draft editor on the draft
 * tab and otherwise goes through the storage permission check to the contract viewer, whose
 * RESULT_OK return reloads page 1.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseListFragment;
import com.tortalor.ebssign.view.custom.RefreshListView;
import com.tortalor.ebssign.view.custom.contract.LookContractActivity;
import com.tortalor.ebssign.view.sign.adapter.SignAdapter;
import com.tortalor.ebssign.view.sign.model.SignItem;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同管理Fragment
 */
public class ContractManagerFragment extends BaseListFragment {

    /**
     * Request code matched in onActivityResult to reload the list after the contract viewer
     * returns.
     */
    private static final int LOOK_CONTRACT = 1;

    private ImageView searchImg;
    private TextView[] menuTexts;

    //数据相关
    private int currentTemp = -1;
    /**
     * Row picked by the last item click; doStorageThing reads it later, so it must be set before
     * that runs.
     */
    private SignItem signItem;
    /**
     * Server State code for the current tab, set by setFocus and reused by both refresh listeners
     * and onActivityResult, so every refresh stays on the same tab; it starts at 1, the code
     * setFocus gives DRAFT.
     */
    private int state = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contract_manager, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentTemp starts at -1 and may be set from the temp argument; a positive value
        // restores that tab and anything else falls back to DRAFT, so each resume refetches page
        // 1.
        if (currentTemp > 0) {
            setFocus(currentTemp);
        } else {
            setFocus(ContractType.DRAFT);
        }
    }

    private void initView(View view) {
        searchImg = (ImageView) view.findViewById(R.id.searchImg);
        searchImg.setOnClickListener(onClickListener);

        // The adapter is created before initEmptyListView, and listView is first used after that
        // call.
        adapter = new SignAdapter(mContext);
        initEmptyListView(view);
        listView.setOnItemClickListener(onItemClickListener);

        // The optional temp argument preselects a tab; it is applied in onResume, not here.
        if (getArguments() != null) {
            currentTemp = getArguments().getInt("temp", -1);
        }

        //获取控件
        menuTexts = new TextView[7];
        menuTexts[0] = (TextView) view.findViewById(R.id.draftText);
        menuTexts[1] = (TextView) view.findViewById(R.id.otherConfirmText);
        menuTexts[2] = (TextView) view.findViewById(R.id.myConfirmText);
        menuTexts[3] = (TextView) view.findViewById(R.id.otherSignText);
        menuTexts[4] = (TextView) view.findViewById(R.id.mySignText);
        menuTexts[5] = (TextView) view.findViewById(R.id.completeText);
        menuTexts[6] = (TextView) view.findViewById(R.id.otherText);
        //绑定控件
        menuTexts[0].setOnClickListener(onClickListener);
        menuTexts[1].setOnClickListener(onClickListener);
        menuTexts[2].setOnClickListener(onClickListener);
        menuTexts[3].setOnClickListener(onClickListener);
        menuTexts[4].setOnClickListener(onClickListener);
        menuTexts[5].setOnClickListener(onClickListener);
        menuTexts[6].setOnClickListener(onClickListener);

        //上下刷新
        initRefreshListView();
    }

    //设置重点
    public void setFocus(int temp) {
        // A value matching no case leaves state at its previous code, so the request reuses the
        // last filter.
        switch (temp) {
            case ContractType.DRAFT:
                state = 1;
                break;
            case ContractType.OTHER_CONFIRM:
                state = 21;
                break;
            case ContractType.MY_CONFIRM:
                state = 20;
                break;
            case ContractType.OTHER_SIGN:
                state = 4;
                break;
            case ContractType.MY_SIGN:
                state = 3;
                break;
            case ContractType.COMPLETE:
                state = 5;
                break;
            case ContractType.OTHER:
                state = 50;
                break;
        }
        // currentTemp changes only when temp is a valid index; otherwise every tab is deselected
        // and currentTemp keeps its old value.
        for (int i = 0; i < menuTexts.length; i++) {
            if (i == temp) {
                currentTemp = temp;
                menuTexts[i].setSelected(true);
            } else {
                menuTexts[i].setSelected(false);
            }
        }
        // Every tab switch restarts paging at page 1, so the response replaces the list instead of
        // appending to it.
        pageIndex = 1;
        getContractListRequest(state);
    }

    //按钮点击
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchImg:  //搜索
                    Intent searchIntent = new Intent();
                    searchIntent.setClass(mContext, ContractSearchActivity.class);
                    startActivity(searchIntent);
                    break;
                case R.id.draftText:  //草稿箱
                    setFocus(ContractType.DRAFT);
                    break;
                case R.id.otherConfirmText:  //他人待确认
                    setFocus(ContractType.OTHER_CONFIRM);
                    break;
                case R.id.myConfirmText:  //我的待确认
                    setFocus(ContractType.MY_CONFIRM);
                    break;
                case R.id.otherSignText:  //他人待签署
                    setFocus(ContractType.OTHER_SIGN);
                    break;
                case R.id.mySignText:  //我的待签署
                    setFocus(ContractType.MY_SIGN);
                    break;
                case R.id.completeText:  //已完成
                    setFocus(ContractType.COMPLETE);
                    break;
                case R.id.otherText:  //他方
                    setFocus(ContractType.OTHER);
                    break;
            }
        }
    };

    //列表item点击
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions are offset by one from list indices, so list entry 0 sits at row
            // position 1.
            signItem = (SignItem) list.get(position - 1);
            // Drafts open the editor directly; other tabs need storage access before the viewer
            // opens.
            if (currentTemp == ContractType.DRAFT) {  //草稿箱跳到编辑草稿箱页面
                Intent createIntent = new Intent();
                createIntent.putExtra("contactId", signItem.getContractId());
                createIntent.setClass(mContext, CreateContractActivity.class);
                startActivity(createIntent);
            } else {
                checkStoragePermission();   //点击查看合同
            }
        }
    };

    @Override
    protected void doStorageThing() {
        super.doStorageThing();
        Intent lookIntent = new Intent();
        lookIntent.setClass(mContext, LookContractActivity.class);
        lookIntent.putExtra("contractId", signItem.getContractId());
        // The viewer gets the tab as operateType and is started for a result so onActivityResult
        // can refresh once it finishes.
        lookIntent.putExtra("operateType", currentTemp);
        lookIntent.putExtra("otherSignType", signItem.getSignType());
        startActivityForResult(lookIntent, LOOK_CONTRACT);
    }

    /**
     * 合同初始化上下拉刷新插件
     */
    private void initRefreshListView() {
        listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                //请求获取合同列表
                getContractListRequest(state);
            }
        });
        listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-up asks for the next page with the same state; whether its rows are added
                // depends on the count check in the response.
                pageIndex++;
                //请求获取合同列表
                getContractListRequest(state);
            }
        });
    }

    /**
     * 按状态分页获取合同列表
     */
    private void getContractListRequest(int state) {
        // pageIndex and pageSize are read when the request is built, so callers set pageIndex
        // before calling.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("State", String.valueOf(state));
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));

        OkHttpUtils.post("https://appapi.contracts.example/AppApi/MyContract/GetContract").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + result);
                    try {
                        stopProgressDialog();
                        JSONObject dataObject = new JSONObject(result);
                        if (dataObject.optInt("Code") == 1) {
                            // Page 1 replaces the list; later pages append to it.
                            if (pageIndex == 1) {
                                list.clear();
                            }
                            JSONArray dataArray = dataObject.getJSONArray("Data");
                            if (dataArray != null) {
                                // count still holds the previous page's row count here. With
                                // pageSize 10, if page 1 returned 7 rows, count is 7, so a pull-up
                                // to page 2 finds 2 > 1 and 7 < 10 and appends nothing. A full
                                // previous page lets the new rows in, and count is then updated to
                                // their number.
                                if (pageIndex > 1 && count < pageSize) {
                                    //没有更多数据，暂不处理
                                } else {
                                    count = dataArray.length();
                                    if (count > 0) {
                                        JSONObject obj;
                                        for (int i = 0; i < count; i++) {
                                            // optJSONObject yields null for a non-object entry,
                                            // and that value is passed to SignItem as it is.
                                            obj = dataArray.optJSONObject(i);
                                            SignItem item = new SignItem(obj);
                                            list.add(item);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            //请求失败
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    //请求失败
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // These callbacks check getActivity().isFinishing() so a closing host gets no
                // dialog or failure UI.
                if (mContext != null && !getActivity().isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !getActivity().isFinishing()) {
                    startProgressDialog(getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                // Ends the refresh animation for either pull direction as well as closing the
                // dialog, which onResponse may already have closed.
                if (mContext != null && !getActivity().isFinishing()) {
                    stopProgressDialog();
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the viewer reloads page 1 for the current state; any other
        // result leaves the list as it is.
        if (requestCode == LOOK_CONTRACT) {
            if (Activity.RESULT_OK == resultCode) {
                pageIndex = 1;
                //请求获取合同列表
                getContractListRequest(state);
            }
        }
    }
}
