/*
 * Shows a form for creating or editing a contract (name, number, signing deadline, expiry,
 * protocol flag and recipients) and sends it to a remote service with OkHttpUtils. The intent
 * extras "contactId" and "operateType" are read first. A draft is loaded from the server into the
 * form before its buttons appear, while a template contract shows only a next-step button. Every
 * click goes through one shared listener, which sets the field operate before calling
 * nextValidation. createContractRequest and its response callback read operate to pick SignType,
 * the target URL and the follow-up step. Saving finishes the activity, confirming chains a second
 * request that saves recipient details, and signing or the template step opens
 * LookContractActivity.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contact.ContactActivity;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.contractmanager.adapter.PersonAdapter;
import com.tortalor.ebssign.view.custom.MyListview;
import com.tortalor.ebssign.view.custom.contract.LookContractActivity;
import com.tortalor.ebssign.view.custom.timepick.TimePick;
import com.tortalor.ebssign.view.sign.model.SignDetailItem;

import java.io.File;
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
 * Uses inherited members that are not declared in this class: mContext, mActivity, the title
 * views, STORAGE_CODE and the toast and progress dialog helpers.
 */
public class CreateContractActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult when opening the contact picker and matched
     * again in onActivityResult.
     */
    private static final int SELECT_PERSON = 1;

    private RelativeLayout lookContractRtLayout;

    private EditText contractNameEtText;

    private EditText contractNumEtText;

    private TextView closingDeadlineValueText;

    private TextView validPeriodValueText;

    private RelativeLayout closingDeadlineRtLayout;

    private RelativeLayout validPeriodRtLayout;

    private RelativeLayout protocolRtLayout;

    private CheckBox protocolCb;

    private RelativeLayout selectAddresseeRtLayout;

    private MyListview addresseeListView;

    /**
     * Recipients of the contract. Every read casts each entry to ContactItem, so only ContactItem
     * objects may be stored here. The adapter was built over this same list object, so it is
     * changed in place and followed by notifyDataSetChanged.
     */
    private List<BaseItem> personList;

    private PersonAdapter personAdapter;

    private LinearLayout functionLayout;

    private TextView leftText;

    private TextView rightText;

    /**
     * Which action is running: 0 save, 1 initiate confirmation, 2 initiate signing, 3 template
     * next step. The click listener sets it, and both createContractRequest and its response
     * callback read it.
     */
    private int operate = 0;

    /**
     * Dropdown from the title "more" icon that holds the save and delete entries; built once in
     * initAddPopWindow.
     */
    private PopupWindow mPopupWindow;

    private TextView saveText;

    private TextView delText;

    /**
     * Built once in initDeadlineDialog and only shown or dismissed after that.
     */
    private AlertDialog deadlineDialog;

    private TextView permanentText;

    private TextView sevenDayText;

    /**
     * Sign type taken from the loaded draft, otherwise left at 0. A save sends it unchanged, and
     * it decides the SignType sent when signing is initiated.
     */
    private int signType = 0;

    /**
     * Contract id from the "contactId" extra, or null when the extra is absent. It is sent as
     * ContractId, and initTitle reads it to decide whether the back and more controls are wired.
     */
    private String contactId;

    /**
     * ContractType value from the intent, DRAFT by default. DRAFT starts a detail fetch, and
     * TEMPLATE_CONTRACT changes the title, the buttons shown and what the left button does.
     */
    private int operateType;

    /**
     * Set only when the detail fetch succeeds. Its file source name is sent as FileUrl, so while
     * it is null FileUrl stays "".
     */
    private SignDetailItem detailItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contract);
        // The deadline dialog is built before initView and is only shown later, from the deadline
        // row click.
        initDeadlineDialog();
        initView();
    }

    @Override
    protected void initTitle(String str) {
        super.initTitle(str);
        // Only a contract that already has an id gets the back-confirm handler and the "more" menu
        // icon; otherwise the title controls are left as the base class set them.
        if (!StringUtil.isEmpty(contactId)) {
            titleLeftText.setOnClickListener(onClickListener);
            titleRightImg.setImageResource(R.drawable.ic_more);
            titleRightImg.setVisibility(View.VISIBLE);
            titleRightImg.setOnClickListener(onClickListener);
        }
    }

    private void initView() {
        // The extras must be read before initTitle is called, because initTitle checks contactId.
        contactId = getIntent().getStringExtra("contactId");
        operateType = getIntent().getIntExtra("operateType", ContractType.DRAFT);
        if (operateType == ContractType.TEMPLATE_CONTRACT) {
            initTitle(getString(R.string.create_contract));
        } else {
            initTitle(getString(R.string.draft));
        }
        lookContractRtLayout = (RelativeLayout) findViewById(R.id.lookContractRtLayout);
        contractNameEtText = (EditText) findViewById(R.id.contractNameEtText);
        contractNumEtText = (EditText) findViewById(R.id.contractNumEtText);
        closingDeadlineRtLayout = (RelativeLayout) findViewById(R.id.closingDeadlineRtLayout);
        validPeriodRtLayout = (RelativeLayout) findViewById(R.id.validPeriodRtLayout);
        protocolRtLayout = (RelativeLayout) findViewById(R.id.protocolRtLayout);
        protocolCb = (CheckBox) findViewById(R.id.protocolCb);
        closingDeadlineValueText = (TextView) findViewById(R.id.closingDeadlineValueText);
        validPeriodValueText = (TextView) findViewById(R.id.validPeriodValueText);
        selectAddresseeRtLayout = (RelativeLayout) findViewById(R.id.selectAddresseeRtLayout);
        addresseeListView = (MyListview) findViewById(R.id.addresseeListView);

        functionLayout = (LinearLayout) findViewById(R.id.functionLayout);
        leftText = (TextView) findViewById(R.id.leftText);
        rightText = (TextView) findViewById(R.id.rightText);

        lookContractRtLayout.setOnClickListener(onClickListener);
        closingDeadlineRtLayout.setOnClickListener(onClickListener);
        validPeriodRtLayout.setOnClickListener(onClickListener);
        selectAddresseeRtLayout.setOnClickListener(onClickListener);
        protocolRtLayout.setOnClickListener(onClickListener);

        leftText.setOnClickListener(onClickListener);
        rightText.setOnClickListener(onClickListener);

        // The adapter's delete callback removes rows from this list by position.
        personList = new ArrayList<BaseItem>();
        personAdapter = new PersonAdapter(mContext, personList);
        personAdapter.setPersonCallbackListener(personCallbackListener);
        addresseeListView.setAdapter(personAdapter);

        // Default deadline label. createContractRequest compares this exact text with the
        // permanent string to send SignDeadline 0.
        closingDeadlineValueText.setText(getString(R.string.permanent));

        initAddPopWindow();

        // A draft shows its buttons only after its details arrive. showButtonView(null) shows the
        // next-step button for a template contract and changes nothing for other types.
        if (operateType == ContractType.DRAFT) {
            getContractDetailRequest();
        } else {
            showButtonView(null);
        }
    }

    /**
     * Copies a loaded contract into the form and the recipient list; a null item leaves the form
     * untouched.
     */
    private void fillData(SignDetailItem signItem) {
        if (signItem != null) {
            signType = signItem.getSignType();
            contractNameEtText.setText(signItem.getContractName());
            contractNumEtText.setText(signItem.getContractNo());
            String date = signItem.getExpireTime();
            if (!StringUtil.isEmpty(date)) {
                // An expiry containing "9999" is not written, so the expiry field keeps its
                // current text.
                if (date.indexOf("9999") == -1) {
                    validPeriodValueText.setText(date);
                }
            }
            // SignDeadline 0 shows the permanent label and any other value shows seven days.
            // Example: a value of 1 shows seven days, which createContractRequest later sends back
            // as 1.
            closingDeadlineValueText.setText(getString(signItem.getSignDeadline() == 0 ? R.string.permanent : R.string.seven_days));
            protocolCb.setChecked(signItem.getIsProtocol());

            if (personList == null) {
                personList = new ArrayList<>();
            }

            // The old recipients are cleared in place so the adapter keeps pointing at the same
            // list.
            if (personList.size() > 0) {
                personList.clear();
            }

            // The adapter is refreshed only when the server returned at least one recipient.
            if (signItem.getContactList().size() > 0) {
                personList.addAll(signItem.getContactList());
                personAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Picks the bottom buttons. A loaded contract with sign type 0 gets both confirm (left) and
     * sign (right); any other sign type gets only sign. With no loaded contract, only a template
     * contract gets a single next-step button on the left.
     */
    private void showButtonView(SignDetailItem signItem) {
        if (signItem != null) {
            if (signItem.getSignType() == 0) {
                leftText.setText(getString(R.string.initiate_affirm));
                leftText.setVisibility(View.VISIBLE);
                rightText.setText(getString(R.string.initiate_sign));
                rightText.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
            } else {
                leftText.setVisibility(View.GONE);
                rightText.setText(getString(R.string.initiate_sign));
                rightText.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
            }
        } else if (operateType == ContractType.TEMPLATE_CONTRACT) {
            leftText.setText(getString(R.string.next_step));
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens LookContractActivity with the contract id, the OperCode value as "signType" and the
     * mode. It then finishes this activity, so going back does not return to the submitted form.
     */
    private void jumpActivity(int type, String contactId) {
        Intent lookIntent = new Intent();
        lookIntent.setClass(mContext, LookContractActivity.class);
        lookIntent.putExtra("contractId", contactId);
        lookIntent.putExtra("signType", type);
        if (operateType == ContractType.TEMPLATE_CONTRACT) {
            lookIntent.putExtra("operateType", ContractType.TEMPLATE_CONTRACT);
        } else {
            lookIntent.putExtra("operateType", ContractType.DRAFT);
        }
        startActivity(lookIntent);
        finish();
    }

    /**
     * Removes a recipient when its row's delete action fires.
     */
    private PersonAdapter.PersonCallbackListener personCallbackListener = new PersonAdapter.PersonCallbackListener() {
        @Override
        public void onDel(int position) {
            // A position outside the current list is ignored instead of throwing.
            if (personList != null && personList.size() > position) {
                personList.remove(position);
                personAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Builds the popup that the title "more" icon shows. Its save and delete entries use the
     * shared click listener.
     */
    private void initAddPopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.contract_operate_popwindow, null);
        saveText = (TextView) contentView.findViewById(R.id.saveText);
        delText = (TextView) contentView.findViewById(R.id.delText);

        saveText.setOnClickListener(onClickListener);
        delText.setOnClickListener(onClickListener);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable, with a transparent background set, so a tap outside the
        // popup closes it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.update();
    }

    /**
     * Builds the deadline chooser. It is not cancelable, so it closes only when one of its two
     * options is tapped.
     */
    private void initDeadlineDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view;

        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_contract_deadline, null);
        permanentText = (TextView) view.findViewById(R.id.permanentText);
        sevenDayText = (TextView) view.findViewById(R.id.sevenDayText);
        permanentText.setOnClickListener(onClickListener);
        sevenDayText.setOnClickListener(onClickListener);

        builder.setView(view);
        builder.setCancelable(false);
        deadlineDialog = builder.create();

    }

    /**
     * Single handler for every clickable view here, including the popup and dialog entries and the
     * title controls.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts empty and is replaced by the loaded contract's file source name when one
            // exists, then sent as FileUrl.
            String fileUrl = "";
            switch (v.getId()) {
                case R.id.lookContractRtLayout:
                    checkPermission();
                    break;
                case R.id.protocolRtLayout:
                    // Tapping anywhere on the protocol row flips the checkbox.
                    boolean protocol = protocolCb.isChecked();
                    if (protocol) {
                        protocolCb.setChecked(false);
                    } else {
                        protocolCb.setChecked(true);
                    }
                    break;
                case R.id.closingDeadlineRtLayout:
                    if (deadlineDialog != null) {
                        if (!deadlineDialog.isShowing()) {
                            deadlineDialog.show();
                        }
                    }
                    break;
                case R.id.validPeriodRtLayout:
                    // TimePick writes the chosen value into validPeriodValueText, which
                    // createContractRequest sends as ExpireTime.
                    TimePick.showDateTime(mActivity, validPeriodValueText, 3);
                    break;
                case R.id.selectAddresseeRtLayout:

                    Intent personIntent = new Intent();
                    personIntent.setClass(mContext, ContactActivity.class);
                    personIntent.putExtra("isSelect", true);

                    // Passes the user ids of the current recipients as a JSON array string, for
                    // example ["a","b"], so the picker can show them as already selected.
                    if (personList != null && personList.size() > 0) {
                        JSONArray personArray = new JSONArray();
                        for (int i = 0; i < personList.size(); i++) {
                            ContactItem item = (ContactItem) personList.get(i);
                            personArray.put(item.getUserId());
                        }
                        personIntent.putExtra("personSelect", personArray.toString());
                    }
                    startActivityForResult(personIntent, SELECT_PERSON);
                    break;
                case R.id.leftText:

                    // For a template contract the PDF at SavePicture.pdfPath is uploaded first.
                    // The upload callback then runs nextValidation with the file URL and contract
                    // id the server returns.
                    if (operateType == ContractType.TEMPLATE_CONTRACT) {
                        operate = 3;
                        uploadFileRequest(SavePicture.pdfPath);
                    } else {
                        // For a draft, the left button initiates confirmation with OperCode 1. Its
                        // success is followed by sendConfirmContractRequest.
                        operate = 1;
                        if (detailItem != null) {
                            fileUrl = detailItem.getFileSourceName();
                        }
                        nextValidation(1, fileUrl, contactId);
                    }
                    break;
                case R.id.rightText:
                    // Initiate signing. It is sent with OperCode 1, and on success it opens
                    // LookContractActivity.
                    operate = 2;
                    if (detailItem != null) {
                        fileUrl = detailItem.getFileSourceName();
                    }
                    nextValidation(1, fileUrl, contactId);
                    break;
                case R.id.delText:
                    // The popup is closed before the confirm-delete dialog opens on top.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    deleteContractDialog();
                    break;
                case R.id.saveText:
                    // Save sends OperCode 0, and nextValidation does not require recipients when
                    // operate is 0.
                    operate = 0;

                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }

                    if (detailItem != null) {
                        fileUrl = detailItem.getFileSourceName();
                    }
                    nextValidation(0, fileUrl, contactId);
                    break;
                case R.id.permanentText:
                    if (deadlineDialog != null && deadlineDialog.isShowing()) {
                        deadlineDialog.dismiss();
                    }
                    // The chosen label is stored as shown, and createContractRequest turns it back
                    // into 0 or 1.
                    closingDeadlineValueText.setText(permanentText.getText().toString().trim());
                    break;
                case R.id.sevenDayText:
                    if (deadlineDialog != null && deadlineDialog.isShowing()) {
                        deadlineDialog.dismiss();
                    }
                    closingDeadlineValueText.setText(sevenDayText.getText().toString().trim());
                    break;
                case R.id.titleLeftText:
                    backDialog();
                    break;
                case R.id.titleRightImg:
                    // The popup is shown only if it is not already open, so repeated taps do not
                    // re-anchor it.
                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showAsDropDown(titleRightImg, -150, 5);
                    }
                    break;
            }
        }
    };

    /**
     * Asks before leaving. Yes finishes the activity and no only closes the dialog. Used by both
     * the title back control and the system back key.
     */
    private void backDialog() {
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.back_prompt),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Opens the contract preview only when write-storage permission is already granted.
     */
    protected void checkPermission() {
        int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for an explanation, the prompt is shown first and the
            // permission request is sent only from its confirm button. The return stops the direct
            // request below from running as well.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission),
                        getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        STORAGE_CODE);
                            }
                        });
                return;
            }
            // When permission is not granted, the request is made and the preview does not open in
            // this call. Request code STORAGE_CODE identifies it in the result callback.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_CODE);
        } else {
            // Preview mode: "isLook" is true, and contractId is added only when known. A template
            // contract keeps its type, and every other type is shown as LOOK_CONTRACT.
            Intent lookIntent = new Intent();
            lookIntent.setClass(mContext, LookContractActivity.class);
            lookIntent.putExtra("isLook", true);
            if (contactId != null) {
                lookIntent.putExtra("contractId", contactId);
            }
            if (operateType == ContractType.TEMPLATE_CONTRACT) {
                lookIntent.putExtra("operateType", ContractType.TEMPLATE_CONTRACT);
            } else {
                lookIntent.putExtra("operateType", ContractType.LOOK_CONTRACT);
            }
            startActivity(lookIntent);
        }
    }

    /**
     * Checks run in order: name, then number, then recipients (skipped for a save), and the first
     * failure shows a toast and stops. Example: initiating signing with a name and number but no
     * recipients only shows please_select_person. The type argument is passed through as OperCode.
     */
    private void nextValidation(int type, String fileUrl, String contactId) {
        String contractName = contractNameEtText.getText().toString().trim();
        if (StringUtil.isEmpty(contractName)) {
            showToast(getString(R.string.please_input_contract_name));
            return;
        }
        String contractNum = contractNumEtText.getText().toString().trim();
        if (StringUtil.isEmpty(contractNum)) {
            showToast(getString(R.string.please_input_contract_number));
            return;
        }

        if (operate != 0) {
            if (personList.size() == 0) {
                showToast(getString(R.string.please_select_person));
                return;
            }
        }

        createContractRequest(type, contractName, contractNum, fileUrl, contactId);
    }

    /**
     * Confirms before deleting, and only the yes button sends the delete request.
     */
    private void deleteContractDialog() {

        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.is_confirm_delete_contract),
                getString(R.string.delete_contract_prompt), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delContractRequest();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Fetches the draft by its id, which is placed in the query string; the params map stays
     * empty. When Code is 1, Data is parsed into detailItem and the buttons are set up before the
     * form is filled. Any other Code shows the server's Message, and a non-200 status or
     * unreadable JSON shows submit_fail.
     */
    private void getContractDetailRequest() {
        Map<String, String> params = new HashMap<String, String>();

        String url = "https://api.contracts.example/AppApi/Contract/GetContractInfo?ContractId=" + contactId;

        OkHttpUtils.get(url).params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            detailItem = new SignDetailItem(dataObject.getJSONObject("Data"));
                            showButtonView(detailItem);
                            fillData(detailItem);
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
                // UI work in these callbacks is skipped once the activity has no context or is
                // finishing.
                if (!(mContext == null || isFinishing())) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (!(mContext == null || isFinishing())) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response,
                    @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * Builds the form parameters for both save URLs. contactId is final because the response
     * callback passes it on to jumpActivity or sendConfirmContractRequest.
     */
    private void createContractRequest(final int type, String mName, String mNum, String fileUrl, final String contactId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ContractId", contactId);
        params.put("ContractNo", mNum);
        params.put("ContractName", mName);
        params.put("IsProtocol", String.valueOf(protocolCb.isChecked()));
        String closingDeadline = closingDeadlineValueText.getText().toString().trim();

        int deadline;

        // The label is compared with the localized permanent string. Example: "permanent" is sent
        // as 0, and the seven days label or any other text is sent as 1.
        if (getString(R.string.permanent).equals(closingDeadline)) {
            deadline = 0;
        } else {
            deadline = 1;
        }

        params.put("SignDeadline", String.valueOf(deadline));
        params.put("ExpireTime", validPeriodValueText.getText().toString().trim());

        params.put("ContractContent", "");
        params.put("CreateUserId", UserPrefs.getUserId());
        params.put("HandleUserId", UserPrefs.getUserId());

        // Each recipient becomes an object with id, name, email and mobile. If an exception is
        // thrown partway through, the array sent holds only the entries added before it.
        JSONArray array = new JSONArray();
        try {
            if (personList.size() > 0) {

                for (int i = 0; i < personList.size(); i++) {

                    ContactItem item = (ContactItem) personList.get(i);

                    JSONObject obj = new JSONObject();
                    obj.put("ReceiveUserID", item.getUserId());
                    obj.put("ReceiveName", item.getUserName());
                    obj.put("ReceiveEmail", item.getUserEmail());
                    obj.put("ReceiveMobile", item.getUserMobile());
                    array.put(obj);
                }
            }
        } catch (Exception e) {

        }
        HhxhLog.i("===========EmailInfos================" + array.toString());
        params.put("EmailInfos", array.toString());

        // OperCode comes from the caller: 0 from save, 1 from every other path.
        params.put("OperCode", String.valueOf(type));

        params.put("FileUrl", fileUrl);

        // Example: a draft with sign type 1 that initiates signing sends SignType "1", and one
        // with sign type 0 sends "2". A save sends the loaded sign type, or 0 when nothing was
        // loaded.
        if (operate == 0) {
            // 保存 不涉及合约类型
            params.put("SignType", String.valueOf(signType));
        } else if (operate == 2) {
            // 发起签署
            if (signType == 1) {
                // 当一个草稿补充信息后，然后再发起签署，此时合约类型为：等待签署方合约
                params.put("SignType", "1");
            } else {
                // 否则合约类型都为：等待双方合约
                params.put("SignType", "2");
            }
        } else if (operate == 3) {
            // The template next step always sends SignType 1.
            params.put("SignType", "1");
        } else {
            // 待确认合约
            params.put("SignType", "0");
        }

        String url = "";
        // Only confirmation (operate 1) posts to SaveContract2; save, sign and template next step
        // all post to SaveContract.
        if (operate == 1) {
            url = "https://api.contracts.example/AppApi/Contract/SaveContract2";
        } else {
            url = "https://api.contracts.example/AppApi/Contract/SaveContract";
        }

        OkHttpUtils.post(url).params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            // On success operate picks the follow-up. Save shows the message and
                            // finishes, and confirmation chains sendConfirmContractRequest with
                            // the same id. Signing and the template step open the preview, and for
                            // the template step this id is the one returned by the upload.
                            if (operate == 0) {

                                showToast(dataObject.optString("Message"));
                                finish();
                            } else if (operate == 1) {
                                sendConfirmContractRequest(contactId);
                            } else {
                                showToast(dataObject.optString("Message"));
                                jumpActivity(type, contactId);
                            }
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
                if (!(mContext == null || isFinishing())) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (!(mContext == null || isFinishing())) {
                    // Closes any progress dialog still open before opening its own. The upload
                    // callback that may have started this request could still have one showing.
                    stopProgressDialog(mContext);
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response,
                    @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * Sends the PDF as multipart data with the user id and a new UUID as ContractId. The form
     * checks in nextValidation run only after the upload succeeds.
     */
    private void uploadFileRequest(String path) {
        HttpParams params = new HttpParams();
        File file = new File(path);
        params.put("file", file);
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", StringUtil.getUUID());

        OkHttpUtils.post("https://api.contracts.example/AppApi/Contract/UploadContractFile").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            JSONObject data = dataObject.optJSONObject("Data");
                            // If Data is missing, the exception that follows is caught by the
                            // general catch below and only printed.
                            nextValidation(1, data.optString("FileUrl"), data.optString("ContractId"));
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (!(mContext == null || isFinishing())) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response,
                    @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    stopProgressDialog(mContext);
                }
            }

        });
    }

    /**
     * Deletes the current contract by id together with the user id. On success it shows the
     * message and finishes.
     */
    private void delContractRequest() {
        HttpParams params = new HttpParams();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", contactId);

        OkHttpUtils.post("https://api.contracts.example/AppApi/Contract/DeleteContractById").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            finish();
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (!(mContext == null || isFinishing())) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response,
                    @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    stopProgressDialog(mContext);
                }
            }

        });
    }

    /**
     * Second step of confirmation: saves the full recipient records for the contract. Empty
     * CreateUserId and LastModiUserId fall back to the current user, and an empty EmailID gets a
     * new UUID. Example: a newly picked contact without those values is sent with the current
     * user's id in both fields and a fresh EmailID.
     */
    private void sendConfirmContractRequest(final String contractId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("IsChangeContent", String.valueOf(true));
        params.put("ContractId", contractId);
        params.put("OperUserId", UserPrefs.getUserId());
        params.put("IsSaveTemplate", String.valueOf(true));
        params.put("Operation", "Save");
        params.put("OperCode", "1");
        JSONArray array = new JSONArray();

        try {
            if (personList.size() > 0) {
                for (int i = 0; i < personList.size(); i++) {
                    ContactItem item = (ContactItem) personList.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("ReceiveMobile", item.getUserMobile());
                    if (StringUtil.isEmpty(item.getCreateUserId())) {
                        obj.put("CreateUserId", UserPrefs.getUserId());
                    } else {
                        obj.put("CreateUserId", item.getCreateUserId());
                    }

                    obj.put("ContractID", contractId);

                    if (StringUtil.isEmpty(item.getLastModiUserId())) {
                        obj.put("LastModiUserId", UserPrefs.getUserId());
                    } else {
                        obj.put("LastModiUserId", item.getLastModiUserId());
                    }
                    obj.put("ReceiveName", item.getUserName());
                    if (StringUtil.isEmpty(item.getEmailID())) {
                        obj.put("EmailID", StringUtil.getUUID());
                    } else {
                        obj.put("EmailID", item.getEmailID());
                    }
                    obj.put("ReceiveUserID", item.getUserId());
                    obj.put("ReceiveEmail", item.getUserEmail());
                    array.put(obj);
                }
            }
        } catch (Exception e) {

        }
        HhxhLog.i("===========EmailInfos================" + array.toString());
        params.put("EmailInfos", array.toString());

        OkHttpUtils.post("https://api.contracts.example/AppApi/Contract/SaveEmailInfo").params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            showToast(getString(R.string.affirm_success));
                            // RESULT_OK tells the activity that started this one that confirmation
                            // succeeded.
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
                if (!(mContext == null || isFinishing())) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (!(mContext == null || isFinishing())) {
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response,
                    @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (!(mContext == null || isFinishing())) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key asks for confirmation like the title back control does.
        backDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick with data replaces the recipients; other results leave
        // the list as it was.
        if (requestCode == SELECT_PERSON && resultCode == RESULT_OK && data != null) {
            List<ContactItem> pList = (List<ContactItem>) data.getSerializableExtra("personList");
            // The picker returns the whole selection, so the list is cleared and refilled in place
            // rather than merged.
            personList.clear();
            personList.addAll(pList);
            personAdapter.notifyDataSetChanged();
        }
    }

}
