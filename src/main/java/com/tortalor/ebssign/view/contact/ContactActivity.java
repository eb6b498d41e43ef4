/*
 * Shows the signed-in user's contacts, fetched in one POST, sorted and filterable by group, and in
 * select mode lets the user tick contacts and hand them back to the caller. list holds the rows on
 * show and allList a full copy of the same ContactItem objects, so a group filter rebuilds list
 * from allList without a new request. IdSet holds the ticked user ids across filters and is what
 * the complete button returns. personSet carries ids passed in by the caller and pre-ticks
 * matching contacts when data arrives. onCreate builds the group dialog and reads the intent
 * before requesting data, because the response handler fills groupAdapter, groupNumText and
 * personSet-based selections.
 */
package com.tortalor.ebssign.view.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseContactActivity;
import com.tortalor.ebssign.view.contact.adapter.ContactAdapter;
import com.tortalor.ebssign.view.contact.adapter.GroupAdapter;
import com.tortalor.ebssign.view.contact.adapter.SelectPersonalAdapter;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.contact.model.GroupItem;
import com.tortalor.ebssign.view.custom.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人界面
 */

@SuppressWarnings({"unchecked", "FieldCanBeLocal"})
public class ContactActivity extends BaseContactActivity {

    private RelativeLayout groupRtLayout, selectContactRtLayout;
    private TextView groupNameText, selectContactSumText, lookText,
            groupNumText, selectPersonNumText;
    private ImageView createContactImg, confirmImg;
    private Button completeBtn;

    // Request code shared by the create button and the row tap in browse mode; onActivityResult
    // reloads only for this code with RESULT_OK.
    private final static int CREATE_CONTACT = 1;

    private ListView groupListView, selectPersonListView;
    private GroupAdapter groupAdapter;
    private SelectPersonalAdapter selectPersonAdapter;
    private AlertDialog getGroupDialog, selectPersonDialog;

    // From the "isSelect" extra, default false; true makes row taps toggle a checkbox, false opens
    // CreateContactActivity.
    private boolean isSelect;

    // Raw "personSelect" extra, expected to be a JSON array of user id strings such as
    // ["12","34"].
    private String personSelect;

    // User ids currently ticked; it is not cleared on reload, so ticks survive a refresh.
    private Set<String> IdSet = new HashSet<>();
    // Group ids already given a groupList entry, used to add each group once per load.
    private Set<String> groupSet = new HashSet<>();
    // Pre-selected ids parsed from personSelect; matched against each contact when the list loads.
    private Set<String> personSet = new HashSet<>();

    // Label of the first groupList entry; choosing it restores the unfiltered list.
    private String allGroup;

    private List<GroupItem> groupList;

    // allList is the unfiltered result of the last load; selectPersonList is rebuilt each time the
    // selection dialog opens.
    private List<BaseItem> selectPersonList, allList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Must precede getContactData, since the response handler writes to groupList,
        // groupAdapter and groupNumText created here.
        createGroupDialog();

        initView();

        getContactData();
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        initTitle(getString(R.string.contact_person));

        // Read before the adapter is configured so ContactAdapter knows whether to show
        // checkboxes.
        isSelect = getIntent().getBooleanExtra("isSelect", false);

        personSelect = getIntent().getStringExtra("personSelect");

        allGroup = getString(R.string.all_group);

        groupRtLayout = (RelativeLayout) findViewById(R.id.groupRtLayout);
        groupNameText = (TextView) findViewById(R.id.groupNameText);
        selectContactSumText = (TextView) findViewById(R.id.selectContactSumText);
        lookText = (TextView) findViewById(R.id.lookText);
        createContactImg = (ImageView) findViewById(R.id.createContactImg);
        selectContactRtLayout = (RelativeLayout) findViewById(R.id.selectContactRtLayout);
        completeBtn = (Button) findViewById(R.id.completeBtn);

        alphaIndexer = new HashMap<>();
        adapter = new ContactAdapter(mContext);
        listView = (RefreshListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        allList = new ArrayList<>();
        // The adapter is bound to the same list object that later code clears and refills in
        // place, so notifyDataSetChanged picks up changes without rebinding.
        adapter.setList(list);

        ((ContactAdapter) adapter).setSelect(isSelect);
        listView.setAdapter(adapter);

        init();

        listView.setOnItemClickListener(onItemClickListener);
        groupRtLayout.setOnClickListener(onClickListener);
        createContactImg.setOnClickListener(onClickListener);
        completeBtn.setOnClickListener(onClickListener);
        lookText.setOnClickListener(onClickListener);

        groupNameText.setText(allGroup);

        // Runs before the request in onCreate, so personSet is ready when contacts are matched. A
        // parse error is swallowed; ids read before the bad element stay in personSet.
        if (!StringUtil.isEmpty(personSelect)) {
            try {
                JSONArray personArray = new JSONArray(personSelect);
                if (null != personArray) {
                    int length = personArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            personSet.add(personArray.getString(i));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void initListView() {
        super.initListView();
        listView = (RefreshListView) findViewById(R.id.listView);
    }

    // Replaces the inherited index map with the one the adapter holds, called after each sort.
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void sortList() {
        // Orders by the getFirstC string with String.compareTo, so "A" precedes "B" and uppercase
        // precedes lowercase; Collections.sort is stable, so equal keys keep their response order.
        Collections.sort(list, new Comparator<BaseItem>() {

            @Override
            public int compare(BaseItem o1, BaseItem o2) {
                ContactItem contact1 = (ContactItem) o1;
                ContactItem contact2 = (ContactItem) o2;
                return contact1.getFirstC().compareTo(contact2.getFirstC());
            }
        });
    }

    /**
     * 刷新页面
     */
    private void refreshView() {
        // With 3 ticked ids the bar shows already_select, then 3, then contact_person; with none
        // the bar is hidden.
        if (IdSet.size() > 0) {
            selectContactSumText.setText(getString(R.string.already_select)
                    + IdSet.size() + getString(R.string.contact_person));
            selectContactRtLayout.setVisibility(View.VISIBLE);
        } else {
            selectContactRtLayout.setVisibility(View.GONE);
        }
    }

    private void createGroupDialog() {
        groupList = new ArrayList<>();
        groupAdapter = new GroupAdapter(mContext, groupList);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_group, null);
        groupNumText = (TextView) view.findViewById(R.id.groupNumText);
        groupListView = (ListView) view.findViewById(R.id.groupListView);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(groupItemClickListener);
        TextView cancelText = (TextView) view.findViewById(R.id.getGroupCancelText);
        cancelText.setOnClickListener(onClickListener);
        builder.setView(view);
        // Not cancelable, so it closes only through the cancel text or by picking a group.
        builder.setCancelable(false);
        getGroupDialog = builder.create();
    }

    // Rebuilt on every click of lookText as a snapshot of the ticked items in list, so only the
    // group on show is listed.
    private void createPersonDialog() {
        selectPersonList = new ArrayList<>();

        if (null != list && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                ContactItem item = (ContactItem) list.get(i);
                if (item.isSelected()) {
                    selectPersonList.add(item);
                }
            }

        }

        selectPersonAdapter = new SelectPersonalAdapter(mContext);
        selectPersonAdapter.setList(selectPersonList);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_look_contact, null);
        selectPersonNumText = (TextView) view.findViewById(R.id.selectPersonText);
        confirmImg = (ImageView) view.findViewById(R.id.confirmImg);
        confirmImg.setOnClickListener(onClickListener);
        // Count here is the snapshot size; after removals the listener shows IdSet.size() instead,
        // which also counts ticks hidden by the group filter.
        selectPersonNumText.setText(getString(R.string.already_contact) + selectPersonList.size());
        selectPersonListView = (ListView) view.findViewById(R.id.selectPersonListView);
        selectPersonListView.setAdapter(selectPersonAdapter);
        selectPersonListView.setOnItemClickListener(selectPersonalItemClickListener);
        builder.setView(view);
        // Cancelable, so back or an outside tap closes it without the re-sync that confirmImg
        // performs.
        builder.setCancelable(true);
        selectPersonDialog = builder.create();
    }

    /**
     * 操作数据
     */
    private void retrieveOperation() {
        // Sort first, then take the adapter's index map, then redraw the rows.
        sortList();
        setAlphaIndexer(((ContactAdapter) adapter).getAlphaIndexer());
        adapter.notifyDataSetChanged();
    }

    private void getContactData() {
        // Asks for up to 999 contacts in one page; nothing here advances pageIndex.
        pageSize = 999;

        Map<String, String> params = new HashMap<>();
        params.put("BelongUserId", UserPrefs.getUserId());
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));

        OkHttpUtils.post("https://api.contacts-app.example/AppApi/UserInfo/GetContactList").params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A reply that arrives after finish() is dropped: finish() has cleared and
                        // released the lists.
                        if (isFinishing()) {
                            return;
                        }
                        // A null response or any status other than 200 falls to the get_data_fail
                        // toast.
                        if (null != response && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);

                                int code = dataObject.optInt("Code");
                                // Any Code other than 1, including a missing field that optInt
                                // reads as 0, shows the server's Message.
                                if (code == 1) {
                                    if (null == groupList) {
                                        groupList = new ArrayList<>();
                                    }

                                    // Only a first-page load clears the lists; IdSet is left
                                    // intact so ticks persist.
                                    if (pageIndex == 1) {
                                        list.clear();
                                        allList.clear();
                                        groupList.clear();
                                        groupSet.clear();
                                        // A reload shows every contact, so the group label goes
                                        // back to "all groups".
                                        groupNameText.setText(allGroup);
                                    }

                                    // The all-groups entry is added before any real group and has
                                    // no group id set.
                                    GroupItem allItem = new GroupItem();
                                    allItem.setGroupName(allGroup);
                                    groupList.add(allItem);
                                    JSONArray dataArray = dataObject.getJSONArray("Data");
                                    int length = dataArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject obj = dataArray.optJSONObject(i);
                                            ContactItem item = new ContactItem(obj);

                                            // The signed-in user's own entry is left out of the
                                            // list, the groups and the selection.
                                            if (!item.getUserId().equals(UserPrefs.getUserId())) {
                                                // A contact whose id came in via personSelect starts
                                                // ticked and is recorded in IdSet.
                                                if (personSet.contains(item.getUserId())) {
                                                    item.setSelected(true);
                                                    IdSet.add(item.getUserId());
                                                }

                                                list.add(item);

                                                // Groups are keyed by id; the name shown is that of
                                                // the first contact seen with that id.
                                                if (!groupSet.contains(item.getGroupId())) {
                                                    groupSet.add(item.getGroupId());
                                                    GroupItem groupItem = new GroupItem();
                                                    groupItem.setGroupID(item.getGroupId());
                                                    groupItem.setGroupName(item.getGroupName());
                                                    groupList.add(groupItem);
                                                }
                                            }
                                        }

                                        // Sorting happens before the copy, so allList and every
                                        // filtered view drawn from it keep this order.
                                        retrieveOperation();

                                        allList.addAll(list);

                                        // groupList holds at least the all-groups entry here, so
                                        // the group dialog is always refreshed.
                                        int groupNum = groupList.size();
                                        if (groupNum > 0) {
                                            groupAdapter.notifyDataSetChanged();
                                        }
                                        // The count includes the all-groups entry, so two real
                                        // groups show 3.
                                        groupNumText.setText("共" + groupList.size() + "个分组");

                                    refreshView();

                                } else {
                                    showToast(dataObject.optString("Message"));
                                }

                            } catch (JSONException e) {
                                // Also reached when the "Data" array is missing, since
                                // getJSONArray throws JSONException.
                                showToast(getResources().getString(R.string.not_data));
                            }

                        } else {
                            showToast(getResources().getString(R.string.get_data_fail));
                        }


                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // UI calls in these callbacks are skipped once the activity is finishing,
                        // so no dialog or failure view is shown on a closing screen.
                        if (null != mContext && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (null != mContext && !isFinishing()) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (null != mContext && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Positions are offset by one: position 0 is ignored and position 3 reads list.get(2).
            if (position >= 1) {
                ContactItem contactItem = (ContactItem) list.get(position - 1);

                if (isSelect) {
                    ContactAdapter.ViewHolder viewHolder = (ContactAdapter.ViewHolder) view
                            .getTag();
                    // The row's checkbox is toggled first and its new state copied to the item, so
                    // the view and the model stay in step.
                    viewHolder.contactSelectCkBox.toggle();
                    contactItem.setSelected(viewHolder.contactSelectCkBox
                            .isChecked());

                    if (contactItem.isSelected()) {
                        if (!IdSet.contains(contactItem.getUserId()))
                            IdSet.add(contactItem.getUserId());
                    } else {
                        if (IdSet.contains(contactItem.getUserId()))
                            IdSet.remove(contactItem.getUserId());
                    }

                    refreshView();
                } else {
                    // Browse mode passes the tapped contact as "contactInfo"; a RESULT_OK return
                    // triggers a reload.
                    Intent infoIntnet = new Intent();
                    infoIntnet.setClass(mContext,
                            CreateContactActivity.class);
                    infoIntnet.putExtra("contactInfo", contactItem);
                    startActivityForResult(infoIntnet, CREATE_CONTACT);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != getGroupDialog && getGroupDialog.isShowing()) {
                getGroupDialog.dismiss();
            }

            // Positions map straight onto groupList, index 0 being the all-groups entry.
            GroupItem groupItem = groupList.get(position);
            String groupName = groupNameText.getText().toString().trim();
            String selectName = groupItem.getGroupName();
            // Matching is by displayed name, so picking the group already shown does nothing.
            if (!groupName.equals(selectName)) {
                groupNameText.setText(selectName);
                // The tag holds the group id; for the all-groups entry it is whatever getGroupID
                // returns unset.
                groupNameText.setTag(groupItem.getGroupID());

                // list is cleared in place because the adapter is bound to this object.
                list.clear();

                if (selectName.equals(allGroup)) {
                    list.addAll(allList);
                } else {

                    // The filter matches on group name, not id, and reuses allList's sorted order.
                    for (int i = 0; i < allList.size(); i++) {
                        ContactItem item = (ContactItem) allList.get(i);
                        if (selectName.equals(item.getGroupName())) {
                            list.add(item);
                        }
                    }

                }

                // Sorting and redraw run only when the chosen group has members.
                if (list.size() > 0) {
                    retrieveOperation();
                }
            }

        }
    };

    /**
     * 选择联系人监听事件
     */
    private AdapterView.OnItemClickListener selectPersonalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Removing a row here only drops the id from IdSet and the dialog; the main list's
            // checkboxes change when confirmImg re-syncs them.
            ContactItem item = (ContactItem) selectPersonList.get(position);

            if (IdSet.contains(item.getUserId())) {// 从IdSet中删除点击的项
                IdSet.remove(item.getUserId());
            }

            // 从集合中删除数据，更新集合中数据
            selectPersonList.remove(position);

            selectPersonNumText.setText(getString(R.string.already_contact) + IdSet.size());

            selectPersonAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.groupRtLayout:// 分组
                    if (null != getGroupDialog && !getGroupDialog.isShowing()) {
                        getGroupDialog.show();
                    }
                    break;
                // Opens CreateContactActivity with no contact extra; a RESULT_OK return reloads
                // from page 1.
                case R.id.createContactImg:
                    Intent createIntent = new Intent();
                    createIntent.setClass(mContext, CreateContactActivity.class);
                    startActivityForResult(createIntent, CREATE_CONTACT);
                    break;
                case R.id.lookText:
                    // The dialog is rebuilt before showing so it reflects the current ticks.
                    createPersonDialog();

                    if (null != selectPersonDialog && !selectPersonDialog.isShowing()) {
                        selectPersonDialog.show();
                    }

                    break;
                case R.id.completeBtn:
                    // Every contact whose id is in IdSet is returned, whatever group is on show. If
                    // the list is non-empty but nothing is checked, an empty list is returned with
                    // RESULT_OK.
                    if (null != list && list.size() > 0) {
                        List<ContactItem> personList = new ArrayList<>();

                        // Walks allList rather than list, so contacts ticked under another group
                        // filter are included.
                        for (int i = 0; i < allList.size(); i++) {
                            ContactItem item = (ContactItem) allList.get(i);
                            if (IdSet.contains(item.getUserId())) {
                                personList.add(item);
                            }
                        }

                        Intent intent = new Intent();
                        // The cast works because ArrayList implements Serializable.
                        intent.putExtra("personList", (Serializable) personList);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(getString(R.string.please_select_person));
                    }
                    break;
                case R.id.getGroupCancelText:
                    if (null != getGroupDialog && getGroupDialog.isShowing()) {
                        getGroupDialog.dismiss();
                    }
                    break;
                case R.id.confirmImg:
                    if (null != selectPersonDialog && selectPersonDialog.isShowing()) {
                        selectPersonDialog.dismiss();
                    }

                    // Re-applies IdSet to the rows on show so removals made in the dialog untick
                    // them; items outside the current filter keep their flag.
                    for (int i = 0; i < list.size(); i++) {
                        ContactItem item = (ContactItem) list.get(i);
                        if (IdSet.contains(item.getUserId())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    }

                    refreshView();

                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result leaves the list as it is; a reload resets
        // pageIndex to 1 so the lists are cleared first.
        if (requestCode == CREATE_CONTACT && resultCode == RESULT_OK) {
            pageIndex = 1;
            getContactData();
        }
    }

}
