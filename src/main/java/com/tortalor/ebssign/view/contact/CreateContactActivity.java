/*
 * Screen for adding a contact to the signed-in user's contact list, editing or deleting an
 * existing one, and choosing or creating the contact's group, all through HTTP calls to the
 * contacts API. onCreate builds the group-picker and phone-entry dialogs, then initView picks one
 * of three start modes from the intent, and getGroupRequest fills the group list. In create mode
 * the phone dialog leads to searchContactRequest, which fills the fields and sets isRegister.
 * Saving runs createContactVerify, which posts either an add or an update; a successful add,
 * update or delete returns RESULT_OK and finishes. The selected group travels as groupText's text
 * (name) and tag (ID).
 */
package com.tortalor.ebssign.view.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.RegexUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contact.adapter.GroupAdapter;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.contact.model.GroupItem;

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
 * @description 添加联系人
 */
public class CreateContactActivity extends BaseActivity {

    /**
     * True once the phone belongs to a known user: set when the screen opens with a phone extra or
     * a stored contact, and reset by each phone search. While false, createContactVerify refuses
     * to save.
     */
    private boolean isRegister;

    /**
     * phoneDialog and getGroupDialog are built once in onCreate; addGroupDialog is rebuilt on
     * every tap of the add-group row.
     */
    private AlertDialog phoneDialog, getGroupDialog, addGroupDialog;

    /**
     * groupText carries the chosen group's name as text and its ID as tag, and both are read at
     * save time; groupNumText lives inside the group-picker dialog, not the activity layout.
     */
    private TextView nameEtText, phoneEtText, emailEtText, groupText, groupNumText, verifiedText;
    private ImageView verifiedImg;
    /**
     * groupNameEtText is reassigned each time addGroupDialog inflates a new view, so it always
     * points at the dialog currently shown.
     */
    private EditText phoneDialogText, groupNameEtText;

    /**
     * Non-null means edit mode. It decides update over create, shows the delete icon, and stops
     * the phone field from reopening the phone dialog.
     */
    private ContactItem contactItem;
    /**
     * The adapter is constructed with this list, so getGroupRequest refills it in place and then
     * notifies the adapter.
     */
    private List<GroupItem> groupList;
    private GroupAdapter groupAdapter;
    private ListView groupListView;
    private Button saveBtn;
    private RelativeLayout groupNameRtLayout, addGroupRtLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contact);
        // Both dialogs must exist before initView, because initView may show phoneDialog at once,
        // and getGroupRequest's callback writes to groupAdapter and groupNumText, which
        // createGroupDialog sets up.
        createGroupDialog();
        inputPhotoDialog();
        initView();
        getGroupRequest();
    }

    /**
     * Binds the views and routes their clicks to the shared onClickListener, then chooses the
     * start mode. A non-empty "phone" extra fills the fields as a registered user; a "contactInfo"
     * extra opens edit mode; with neither, the phone dialog asks for a number.
     */
    private void initView() {
        Intent intent = getIntent();
        initTitle(getString(R.string.create_contact));
        titleLeftText.setText("");
        contactItem = (ContactItem) getIntent().getSerializableExtra("contactInfo");
        nameEtText = (TextView) findViewById(R.id.nameEtText);
        phoneEtText = (TextView) findViewById(R.id.phoneEtText);
        emailEtText = (TextView) findViewById(R.id.emailEtText);
        groupText = (TextView) findViewById(R.id.groupText);
        groupNameRtLayout = (RelativeLayout) findViewById(R.id.groupNameRtLayout);
        addGroupRtLayout = (RelativeLayout) findViewById(R.id.addGroupRtLayout);
        verifiedText = (TextView) findViewById(R.id.verifiedText);
        verifiedImg = (ImageView) findViewById(R.id.verifiedImg);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        phoneEtText.setOnClickListener(onClickListener);
        groupNameRtLayout.setOnClickListener(onClickListener);
        addGroupRtLayout.setOnClickListener(onClickListener);
        saveBtn.setOnClickListener(onClickListener);
        String phone = intent.getStringExtra("phone");
        String email = intent.getStringExtra("email");
        String name = intent.getStringExtra("name");
        boolean isIdentify = intent.getBooleanExtra("isIdentify", false);
        if (!StringUtil.isEmpty(phone)) {
            isRegister = true;
            initData(true, phone, email, name, isIdentify);
        } else if (contactItem != null) {
            isRegister = true;
            nameEtText.setText(contactItem.getUserName());
            phoneEtText.setText(contactItem.getUserMobile());
            emailEtText.setText(contactItem.getUserEmail());
            groupText.setText(contactItem.getGroupName());
            groupText.setTag(contactItem.getGroupId());
            if (contactItem.isIdentify()) {
                verifiedText.setText(getString(R.string.already_verified));
                verifiedText.setVisibility(View.VISIBLE);
                verifiedImg.setVisibility(View.VISIBLE);
            } else {
                verifiedText.setText(getString(R.string.not_verified));
                verifiedText.setVisibility(View.VISIBLE);
                verifiedImg.setVisibility(View.GONE);
            }
            // The delete icon is shown only here, which guarantees contactItem is non-null when
            // delContactRequest runs.
            titleRightImg.setImageResource(R.drawable.ic_delete_white);
            titleRightImg.setOnClickListener(onClickListener);
            titleRightImg.setVisibility(View.VISIBLE);
        } else {
            // The phone field is a TextView, not an editor, so in create mode the only way to
            // enter a number is this dialog.
            if (phoneDialog != null && !phoneDialog.isShowing()) {
                phoneDialog.show();
            }
        }
    }

    /**
     * Writes only non-empty values, so a blank field in the input keeps what the view already
     * shows. For example, a failed search passes empty name and email and leaves any earlier name
     * and email in place. isExist picks the label: verified or not verified when true, not
     * registered when false.
     */
    private void initData(boolean isExist, String phone, String email, String name, boolean isIdentify) {
        if (!StringUtil.isEmpty(phone)) {
            phoneEtText.setText(phone);
        }
        if (!StringUtil.isEmpty(email)) {
            emailEtText.setText(email);
        }
        if (!StringUtil.isEmpty(name)) {
            nameEtText.setText(name);
        }
        if (isExist) {
            if (isIdentify) {
                verifiedText.setText(getString(R.string.already_verified));
                verifiedText.setVisibility(View.VISIBLE);
                verifiedImg.setVisibility(View.VISIBLE);
            } else {
                verifiedText.setText(getString(R.string.not_verified));
                verifiedText.setVisibility(View.VISIBLE);
                verifiedImg.setVisibility(View.GONE);
            }
        } else {
            verifiedText.setText(getString(R.string.not_register));
            verifiedText.setVisibility(View.VISIBLE);
            verifiedImg.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the non-cancelable group picker over an empty list. It can be closed only by its
     * cancel text or by picking a group, and it stays empty until getGroupRequest succeeds.
     */
    private void createGroupDialog() {
        groupList = new ArrayList<>();
        groupAdapter = new GroupAdapter(mContext, groupList);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_group, null);
        groupNumText = (TextView) view.findViewById(R.id.groupNumText);
        groupListView = (ListView) view.findViewById(R.id.groupListView);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(onItemClickListener);
        TextView cancelText = (TextView) view.findViewById(R.id.getGroupCancelText);
        cancelText.setOnClickListener(onClickListener);
        builder.setView(view);
        builder.setCancelable(false);
        getGroupDialog = builder.create();
    }

    /**
     * Inflates a new add-group dialog on each call and shows it right away. Save and cancel go
     * through the shared click listener by ID.
     */
    private void addGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_group, null);
        groupNameEtText = (EditText) view.findViewById(R.id.groupNameEtText);
        TextView saveText = (TextView) view.findViewById(R.id.addGroupSaveText);
        TextView cancelText = (TextView) view.findViewById(R.id.addGroupCancelText);
        cancelText.setOnClickListener(onClickListener);
        saveText.setOnClickListener(onClickListener);
        builder.setView(view);
        builder.setCancelable(false);
        addGroupDialog = builder.create();
        addGroupDialog.show();
    }

    /**
     * Builds the non-cancelable phone-entry dialog without showing it. initView or a tap on the
     * phone field shows it.
     */
    private void inputPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_photo, null);
        phoneDialogText = (EditText) view.findViewById(R.id.phoneText);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        cancelBtn.setOnClickListener(onClickListener);
        confirmBtn.setOnClickListener(onClickListener);
        builder.setView(view);
        builder.setCancelable(false);
        phoneDialog = builder.create();
    }

    /**
     * Closes the picker and records the chosen group. The position indexes groupList directly,
     * which matches what the adapter shows because both use the same list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getGroupDialog != null && getGroupDialog.isShowing()) {
                getGroupDialog.dismiss();
            }
            GroupItem groupItem = groupList.get(position);
            groupText.setText(groupItem.getGroupName());
            groupText.setTag(groupItem.getGroupID());
        }
    };

    /**
     * One dispatcher handles the activity's views and the buttons inside all three dialogs by view
     * ID, so each ID it lists must name a distinct view.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveBtn:
                    createContactVerify();
                    break;
                case R.id.cancelBtn:
                    if (phoneDialog != null && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                    break;
                case R.id.phoneEtText:
                    // Only in create mode; in edit mode the phone number shown cannot be replaced
                    // through the dialog.
                    if (contactItem == null && phoneDialog != null && !phoneDialog.isShowing()) {
                        phoneDialog.show();
                    }
                    break;
                case R.id.groupNameRtLayout:
                    if (getGroupDialog != null && !getGroupDialog.isShowing()) {
                        getGroupDialog.show();
                    }
                    break;
                case R.id.addGroupRtLayout:
                    addGroupDialog();
                    break;
                case R.id.addGroupSaveText:
                    // An empty name only shows a toast and keeps the dialog open so the user can
                    // type again; a valid name closes the dialog before the request starts.
                    String addGroupName = groupNameEtText.getText().toString().trim();
                    if (StringUtil.isEmpty(addGroupName)) {
                        showToast(getString(R.string.add_group_empty_info));
                    } else {
                        if (addGroupDialog != null && addGroupDialog.isShowing()) {
                            addGroupDialog.dismiss();
                        }
                        addGroupRequest(addGroupName);
                    }
                    break;
                case R.id.addGroupCancelText:
                    if (addGroupDialog != null && addGroupDialog.isShowing()) {
                        addGroupDialog.dismiss();
                    }
                    break;
                case R.id.confirmBtn:
                    // Whether the number passes or fails, the input is cleared and the dialog
                    // closes afterwards. After a rejected number the user must tap the phone field
                    // again to retry.
                    String phone = phoneDialogText.getText().toString().trim();
                    if (StringUtil.isEmpty(phone) || !RegexUtil.isMobileNumber(phone)) {
                        showToast(getString(R.string.please_input_correct_phone));
                    } else {
                        searchContactRequest(phone);
                    }
                    phoneDialogText.setText("");
                    if (phoneDialog != null && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                    break;
                case R.id.getGroupCancelText:
                    if (getGroupDialog != null && getGroupDialog.isShowing()) {
                        getGroupDialog.dismiss();
                    }
                    break;
                case R.id.titleRightImg:
                    // Asks for confirmation first; only the confirm button calls
                    // delContactRequest.
                    OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.delete_contact_info),
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    delContactRequest();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    break;
            }
        }
    };

    /**
     * Runs the checks in order and shows a toast for the first one that fails: a phone is present,
     * the user is registered, the phone is not the signed-in user's own mobile (exact match on the
     * trimmed text), and a group is chosen. Only when all pass does it post the add or the update.
     */
    private void createContactVerify() {
        String userName = nameEtText.getText().toString().trim();
        String phone = phoneEtText.getText().toString().trim();
        String email = emailEtText.getText().toString().trim();
        String group = groupText.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            showToast(getString(R.string.please_input_phone_prompt));
        } else if (!isRegister) {
            showToast(getString(R.string.unregistered_users_cannot_add_contacts));
        } else if (phone.equals(UserPrefs.getMobile())) {
            showToast(getString(R.string.no_add_me_prompt));
        } else if (StringUtil.isEmpty(group)) {
            showToast(getString(R.string.please_select_group));
        } else {
            // A null contactItem means this is a new contact, so it is added; otherwise the
            // existing record is updated.
            if (contactItem == null) {
                createContactRequest(userName, phone, email, group);
            } else {
                updateContactRequest(userName, phone, email, group);
            }
        }
    }

    /**
     * 添加联系人
     */
    private void createContactRequest(String userName, String mobile, String email, String groupName) {
        // The owner ID comes from UserPrefs, and the group is sent both by name and by the ID kept
        // in groupText's tag.
        Map<String, String> params = new HashMap<>();
        params.put("BelongUserId", UserPrefs.getUserId());

        params.put("GroupName", groupName);
        params.put("UserName", userName);
        params.put("UserMobile", mobile);
        params.put("UserEmail", email);
        // String.valueOf turns the tag object into text; a null tag would be sent as the literal
        // text "null".
        params.put("groupId", String.valueOf(groupText.getTag()));
        // Success needs HTTP 200 and a JSON Code of 1. optInt returns 0 when Code is missing, so a
        // body without it counts as a failure and shows the server's Message.
        OkHttpUtils.post("https://appapi.contacts.example/AppApi/UserInfo/AddContact").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.submit_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.submit_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // These callbacks can arrive after the user has left the screen, so the error
                // prompt is skipped once the activity is finishing.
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

    /**
     * 获取群组
     */
    private void getGroupRequest() {
        // Fetches the user's groups and replaces the picker's contents. A successful reply with an
        // empty or missing Data array leaves the old list and count unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("BelongUserId", UserPrefs.getUserId());
        OkHttpUtils.post("https://appapi.contacts.example/AppApi/UserInfo/GetGroupList").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dateObject = new JSONObject(s);
                        if (dateObject.optInt("Code") == 1) {
                            JSONArray groupArray = dateObject.optJSONArray("Data");
                            if (groupArray != null && groupArray.length() > 0) {
                                // The list is cleared before refilling, so calling this again
                                // after addGroupRequest does not duplicate entries.
                                if (groupList == null) {
                                    groupList = new ArrayList<>();
                                }
                                if (groupList.size() > 0) {
                                    groupList.clear();
                                }
                                for (int i = 0; i < groupArray.length(); i++) {
                                    GroupItem groupItem = new GroupItem(groupArray.optJSONObject(i));
                                    groupList.add(groupItem);
                                }
                                int groupNum = groupList.size();
                                if (groupNum > 0) {
                                    groupAdapter.notifyDataSetChanged();
                                }
                                // For example, three groups in Data give groupList.size() 3, and
                                // the count label reads "共3个分组".
                                groupNumText.setText("共" + groupList.size() + "个分组");
                            }
                        } else {
                            showToast(dateObject.optString("Message"));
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
                }
            }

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
        });
    }

    /**
     * 添加分组
     */
    private void addGroupRequest(String groupName) {
        // Posts the new group name. On Code 1 it shows the server message and reloads the whole
        // group list through getGroupRequest rather than adding the group locally; the current
        // selection in groupText is not changed.
        final Map<String, String> params = new HashMap<>();
        params.put("BelongUserId", UserPrefs.getUserId());
        params.put("GroupName", groupName);
        OkHttpUtils.post("https://appapi.contacts.example/AppApi/UserInfo/AddGroupName").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            getGroupRequest();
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

    /**
     * 删除联系人
     */
    private void delContactRequest() {
        // Deletion uses the UpdateContact endpoint with IsDel set to "true", naming the record by
        // RecordId. contactItem must be non-null here, and the delete icon is shown only in edit
        // mode.
        final Map<String, String> params = new HashMap<>();
        params.put("IsDel", "true");
        params.put("BelongUserId", UserPrefs.getUserId());
        params.put("RecordId", contactItem.getRecordId());
        OkHttpUtils.post("https://appapi.contacts.example/AppApi/UserInfo/UpdateContact").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // On success it shows the server message, then returns RESULT_OK and
                        // finishes.
                        if (dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            setResult(RESULT_OK);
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

    /**
     * 修改联系人信息
     */
    private void updateContactRequest(String userName, String mobile, String email, String groupName) {
        // Uses the same endpoint as delete with IsDel set to "false". It sends RecordId and every
        // edited field, including the group ID from groupText's tag.
        Map<String, String> params = new HashMap<>();
        params.put("IsDel", "false");
        params.put("BelongUserId", UserPrefs.getUserId());
        params.put("UserName", userName);
        params.put("UserMobile", mobile);
        params.put("UserEmail", email);
        params.put("RecordId", contactItem.getRecordId());
        params.put("GroupName", groupName);
        params.put("GroupId", String.valueOf(groupText.getTag()));
        OkHttpUtils.post("https://appapi.contacts.example/AppApi/UserInfo/UpdateContact").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // Unlike delete, success shows a local modify_success string instead of
                        // the server message.
                        if (dataObject.optInt("Code") == 1) {
                            showToast(getString(R.string.modify_success));
                            setResult(RESULT_OK);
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

    /**
     * 搜索联系人
     */
    private void searchContactRequest(final String inputPhone) {
        // Looks up a user by phone number: the number is put in the URL's UserName query
        // parameter, and the params map stays empty.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.contacts.example/AppApi/UserInfo/GetUsers?UserName=" + inputPhone;
        OkHttpUtils.get(url).params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // Code 1 means the number belongs to a registered user, so the fields are
                        // filled from Data and isRegister becomes true. Any other code marks the
                        // number unregistered and shows just the number with the not-registered
                        // label; saving is then blocked until a later search finds a user.
                        if (dataObject.optInt("Code") == 1) {
                            JSONObject data = dataObject.optJSONObject("Data");
                            String phone = data.optString("Mobile");
                            String email = data.optString("Email");
                            String name = data.optString("UserName");
                            boolean isIdentify = data.optBoolean("IsIdentify");
                            isRegister = true;
                            initData(isRegister, phone, email, name, isIdentify);
                        } else {
                            isRegister = false;
                            initData(isRegister, inputPhone, "", "", false);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or a non-200 response, shows a toast and leaves
                        // isRegister and the fields as they were.
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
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
}
