/*
 * Lets a user build a contract from photos, render them into one A4 PDF, upload it, and save a
 * contract record that points at the uploaded file. On each resume, photos found in the static
 * SavePicture.imgList are appended to tempList and shown in a one-row horizontal grid that ends
 * with an add tile, which opens the gallery. The user also enters a name and number, picks a
 * signing deadline, validity date, recipients and a protocol flag. The next button validates, then
 * getPdf writes the PDF on a worker thread and posts to mHandler. The handler calls
 * uploadFileRequest, whose success calls createContractRequest, whose success opens the contract
 * viewer and finishes.
 */
package com.tortalor.ebssign.view.contractmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.DensityUtil;
import com.tortalor.ebssign.util.FileUtil;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contact.ContactActivity;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.contractmanager.adapter.ContractPhotoAdapter;
import com.tortalor.ebssign.view.contractmanager.adapter.PersonAdapter;
import com.tortalor.ebssign.view.custom.MyListview;
import com.tortalor.ebssign.view.custom.contract.LookContractActivity;
import com.tortalor.ebssign.view.custom.timepick.TimePick;
import com.tortalor.ebssign.view.photo.ablum.ui.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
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

public class CreatePhotoContractActivity extends BaseActivity {

    private HorizontalScrollView photoHSView;
    private GridView photoGrid;
    /**
     * Gap between grid columns in dp, converted to pixels through DensityUtil in drawGridView for
     * both the grid width and the spacing.
     */
    private int horizontalSpacing = 8;
    /**
     * Pixel value of R.dimen.dp, since getDimension already applies the screen density; each photo
     * column is 5 * dp wide, truncated to an int.
     */
    private float dp;

    /**
     * The grid adapter holds this list by reference, so clearing and refilling it, then notifying,
     * redraws the grid; after setSelectList it is tempList plus one trailing placeholder.
     */
    private List<ImageItem> allList; // 所有的图片
    /**
     * Photos the user chose, in display order; the PDF pages and photo deletion both index into
     * this list, not allList.
     */
    private List<ImageItem> tempList;
    private ContractPhotoAdapter gridAdapter;
    /**
     * Captured from the inputs in nextValidation and read later by createContractRequest, so they
     * hold the values from the last successful validation.
     */
    private String contractNum, contractName;
    private AlertDialog deadlineDialog;
    /**
     * Created on the main thread in initView, so messages posted by the PDF worker thread are
     * handled on the main thread where views can be touched.
     */
    private Handler mHandler;

    private EditText contractNameEtText, contractNumEtText;
    private RelativeLayout closingDeadlineRtLayout, validPeriodRtLayout, selectAddresseeRtLayout, protocolRtLayout;
    private MyListview addresseeListView;
    private TextView closingDeadlineValueText, validPeriodValueText, permanentText, sevenDayText, contractValueText;
    private CheckBox protocolCb;
    private Button nextBtn;
    private PersonAdapter personAdapter;
    /**
     * Filled from the contact picker with ContactItem objects, which createContractRequest and the
     * click listener cast back from BaseItem.
     */
    private List<BaseItem> personList;

    /**
     * Request code sent with the contact picker and matched in onActivityResult.
     */
    private static final int SELECT_PERSON = 1; // 选择参与人员

    /**
     * Message codes the PDF worker posts to mHandler when the file is written or any exception
     * occurs.
     */
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_FAIL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_photo_contract);

        // gridViewInit runs after initView because it needs photoGrid found there; the click
        // listener fields are already set before onCreate, so the dialog can use them.
        initDeadlineDialog();
        initView();
        gridViewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the screen returns to the front, picking up
        // photos added to SavePicture.imgList while another screen was on top.
        refreshData();
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        // The left title text goes to the shared listener, whose titleLeftText case asks for
        // confirmation before leaving.
        titleLeftText.setOnClickListener(onClickListener);
    }

    private void initView() {
        initTitle(getString(R.string.create_contract));
        dp = getResources().getDimension(R.dimen.dp);
        photoHSView = (HorizontalScrollView) findViewById(R.id.photoHSView);
        photoGrid = (GridView) findViewById(R.id.photoGrid);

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
        nextBtn = (Button) findViewById(R.id.nextBtn);

        closingDeadlineRtLayout.setOnClickListener(onClickListener);
        validPeriodRtLayout.setOnClickListener(onClickListener);
        selectAddresseeRtLayout.setOnClickListener(onClickListener);
        protocolRtLayout.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);

        personList = new ArrayList<BaseItem>();
        personAdapter = new PersonAdapter(mContext, personList);
        personAdapter.setPersonCallbackListener(personCallbackListener);
        addresseeListView.setAdapter(personAdapter);

        // Starts with the permanent label; createContractRequest maps this exact text to a
        // SignDeadline of 0.
        closingDeadlineValueText.setText(getString(R.string.permanent));

        // Stops the progress dialog that getPdf started before branching; on success it uploads
        // the file whose path the worker stored in SavePicture.pdfPath.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog(mContext);
                switch (msg.what) {

                    case DOWNLOAD_SUCCESS:
                        uploadFileRequest(SavePicture.pdfPath);
                        break;
                    case DOWNLOAD_FAIL:
                        showToast(getString(R.string.photo_to_pdf_error));
                        break;
                }
            }
        };
    }

    /**
     * Yes dismisses and finishes the screen, No only dismisses; both the back key and the title
     * text use this dialog.
     */
    private void backDialog() {
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.back_prompt), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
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
     * Built once and reused; it cannot be cancelled, so it closes only when one of its two labels
     * is tapped, which copies that label into closingDeadlineValueText.
     */
    private void initDeadlineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_contract_deadline, null);
        permanentText = (TextView) view.findViewById(R.id.permanentText);
        sevenDayText = (TextView) view.findViewById(R.id.sevenDayText);

        permanentText.setOnClickListener(onClickListener);
        sevenDayText.setOnClickListener(onClickListener);

        builder.setView(view);
        builder.setCancelable(false);
        deadlineDialog = builder.create();
    }

    /**
     * Order matters: setSelectList updates the adapter's count first, and drawGridView then sizes
     * the grid from that count.
     */
    private void refreshData() {
        setSelectList();
        drawGridView();
    }

    /**
     * Checks run in this order and stop at the first failure: photos, name, number, recipients.
     * contractName and contractNum are saved here and read later by createContractRequest.
     */
    private void nextValidation() {
        // tempList holds no placeholder, so a size of zero means no real photo has been chosen.
        if(tempList.size() == 0) {
            showToast(getString(R.string.please_select_photo_prompt));
        }else{
            contractName = contractNameEtText.getText().toString().trim();
            if(StringUtil.isEmpty(contractName)) {
                showToast(getString(R.string.please_input_contract_name));
            }else {
                contractNum = contractNumEtText.getText().toString().trim();
                if (StringUtil.isEmpty(contractNum)) {
                    showToast(getString(R.string.please_input_contract_number));
                } else if(personList.size() == 0) {
                    showToast(getString(R.string.please_select_person));
                } else {
                    // Reached only when photos, name, number and at least one recipient are all
                    // present.
                    getPdf();
                }
            }
        }
    }

    /**
     * Empties any photos left in the static list by an earlier screen, so the first refreshData
     * does not pick them up, then creates both lists and binds the adapter to allList.
     */
    public void gridViewInit() {
        if (SavePicture.imgList == null) {
            SavePicture.imgList = new ArrayList<ImageItem>();
        }
        if (SavePicture.imgList.size() > 0) {
            SavePicture.imgList.clear();
        }

        allList = new ArrayList<ImageItem>();
        tempList = new ArrayList<ImageItem>();
        gridAdapter = new ContractPhotoAdapter(mContext);
        gridAdapter.setPhoLists(allList);
        gridAdapter.setCallbackListener(callbackListener);
        photoGrid.setAdapter(gridAdapter);

        gridAdapter.notifyDataSetChanged();
        photoGrid.setSelector(R.color.transparent);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                int size = allList.size();
                // Only the last cell, the placeholder appended by setSelectList, opens the
                // gallery; taps on photo cells do nothing here.
                if (position == size - 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, GalleryActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Sizes the grid as one row with a column per cell and no stretching, so the outer
     * HorizontalScrollView scrolls it sideways.
     */
    private void drawGridView() {
        int size = gridAdapter.getCount();
        ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
        int space = DensityUtil.getInstance().dipToPixels(mContext, horizontalSpacing);
        // Width is columns plus gaps between them; with a 100-pixel column, a 16-pixel gap and 3
        // cells it is 3 * 100 + 2 * 16 = 332.
        int width = (int) (5 * dp) * size + (size - 1) * space;
        params.width = width;
        photoGrid.setLayoutParams(params);
        photoGrid.setColumnWidth((int) (5 * dp));
        photoGrid.setStretchMode(GridView.NO_STRETCH);
        photoGrid.setNumColumns(size);
        photoGrid.setHorizontalSpacing(DensityUtil.getInstance().dipToPixels(mContext, horizontalSpacing));
        // The listener runs once after the new layout, scrolls to the right end so the add tile is
        // visible, and removes itself; returning false skips that frame so the next one is drawn
        // already scrolled.
        photoHSView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                photoHSView.scrollTo(width, 0);
                photoHSView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Appends newly picked photos to tempList and then empties the static list, so the same photos
     * are not appended again on the next resume.
     */
    private void setSelectList() {
        if (SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
            tempList.addAll(SavePicture.imgList);
        }
        SavePicture.imgList.clear();
        allList.clear();
        allList.addAll(tempList);
        // Placeholder cell with only a drawable id, always last, so photo positions in allList
        // equal their indexes in tempList.
        ImageItem item = new ImageItem();
        item.setPhotoId(R.drawable.ic_photo_select);
        allList.add(item);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the PDF on a worker thread, so the progress dialog shows meanwhile. The Handler
     * message then stops the dialog and starts the upload on the main thread.
     */
    private void getPdf() {
        startProgressDialog(mContext, getString(R.string.generating_pdf_file));
        // The file name comes from FileUtil with six random digits, and the file is created under
        // FileUtil.FILE_PATH before the worker starts.
        File file = FileUtil.createFile(FileUtil.FILE_PATH, FileUtil.getPDFName(String.valueOf(StringUtil.getSixRandomNum())));
        // A4 page with all four margins at zero, so placed images start at the page edges.
        Document document = new Document(PageSize.A4, 0, 0, 0f, 0f);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stream is closed on failure too.
                try (FileOutputStream fos = new FileOutputStream(file)) {

                    PdfWriter.getInstance(document, fos);

                    document.open();
                    // Images are added in tempList order, which is the order the photos appear in
                    // the grid.
                    for (int i = 0; i < tempList.size(); i++) {
                        ImageItem item = tempList.get(i);
                        Image img = Image.getInstance(item.getImgURL());
                        float height = img.getHeight();
                        float width = img.getWidth();

                        // The percent depends only on the width; the height read above is passed
                        // but not used by getPercent2.
                        int percent = getPercent2(height, width);
                        img.setAlignment(Image.MIDDLE);
                        // Scales 3 percent above the computed percent, so a 1060-wide image is drawn at
                        // 51.5%, about 546 units wide, and a 4000-wide one about 536. That fits the
                        // 595-point A4 width, since the document has no margins.
                        img.scalePercent(percent * 1.03f);
                        document.add(img);
                    }

                    document.close();
                    fos.flush();
                    fos.close();
                    // The path is published only after the document is closed, so the handler
                    // always uploads a finished file.
                    SavePicture.pdfPath = file.getPath();
                    mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }).start();
    }

    /**
     * Scales against the longer side; for h 2970 and w 2100 it gives 297 / 2970 * 100 = 10, and
     * for h 2100 and w 4200 it gives 210 / 4200 * 100 = 5.
     */
    public static int getPercent(float h, float w) {
        int p = 0;
        float p2 = 0.0f;
        if (h > w) {
            p2 = 297 / h * 100;
        } else {
            p2 = 210 / w * 100;
        }
        p = Math.round(p2);

        return p;
    }

    /**
     * Percent that scales the width to 530 units, ignoring the height; w 1060 gives 50 and w 800
     * gives 66.25, rounded to 66. A width of zero makes the division infinite, and Math.round
     * returns Integer.MAX_VALUE.
     */
    public static int getPercent2(float h, float w) {
        int p = 0;
        float p2 = 0.0f;
        p2 = 530 / w * 100;
        p = Math.round(p2);
        return p;
    }

    /**
     * 上传文件
     */
    private void uploadFileRequest(String path) {
        HttpParams params = new HttpParams();
        File file = new File(path);
        params.put("file", file);
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", StringUtil.getUUID());

        OkHttpUtils.post("https://api.contract-service.example/AppApi/Contract/UploadContractFile")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Success needs both HTTP 200 and a Code of 1 in the JSON body; otherwise
                        // the server's Message or a generic failure text is shown.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    // 创建合同
                                    JSONObject data = dataObject.optJSONObject("Data");
                                    // Operation code 1 is passed through unchanged as OperCode to
                                    // the save request.
                                    createContractRequest(1, data.optString("FileUrl"), data.optString("ContractId"));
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
                        // These guards keep the callbacks from showing dialogs on a screen that is
                        // already finishing.
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            httpFail();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // onBefore shows the progress dialog and onAfter hides it, whatever the
                        // outcome of the request.
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            startProgressDialog(mContext, getString(R.string.get_data));
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            stopProgressDialog(mContext);
                    }
                });
    }

    /**
     * 创建合同
     */
    private void createContractRequest(final int type, String fileUrl, final String contactId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ContractId", contactId);
        params.put("ContractNo", contractNum);
        params.put("ContractName", contractName);
        // Sent as the text true or false.
        params.put("IsProtocol", String.valueOf(protocolCb.isChecked()));

        String closingDeadline = closingDeadlineValueText.getText().toString().trim();
        int deadline = 0;
        // Any label other than the permanent text, which here means the seven-day option, becomes
        // 1.
        if (getString(R.string.permanent).equals(closingDeadline)) {
            deadline = 0;
        } else {
            deadline = 1;
        }
        params.put("SignDeadline", String.valueOf(deadline));
        // Sent exactly as shown in validPeriodValueText, where TimePick writes the chosen date.
        params.put("ExpireTime", validPeriodValueText.getText().toString().trim());
        params.put("ContractContent", "");
        params.put("CreateUserId", UserPrefs.getUserId());
        params.put("HandleUserId", UserPrefs.getUserId());

        // Each recipient becomes an object with four keys; if any step throws, the loop stops and
        // the entries built so far are sent.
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

        params.put("EmailInfos", array.toString());
        params.put("OperCode", String.valueOf(type));
        params.put("FileUrl", fileUrl);
        params.put("SignType", "1");

        OkHttpUtils.post("https://api.contract-service.example/AppApi/Contract/SaveContract")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // On success the viewer is opened with the same contract id and
                                // this screen finishes, so back does not return to the finished
                                // form.
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(dataObject.optString("Message"));
                                    stopProgressDialog(mContext);
                                    Intent lookIntent = new Intent();
                                    lookIntent.setClass(mContext, LookContractActivity.class);
                                    lookIntent.putExtra("operateType", ContractType.TEMPLATE_CONTRACT);
                                    lookIntent.putExtra("contractId", contactId);
                                    startActivity(lookIntent);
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
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            httpFail();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            startProgressDialog(mContext, getString(R.string.get_data));
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (mContext != null && !CreatePhotoContractActivity.this.isFinishing())
                            stopProgressDialog(mContext);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the whole recipient list with the returned selection rather than merging; a
        // null intent leaves it unchanged.
        if (requestCode == SELECT_PERSON && resultCode == RESULT_OK) {
            if (null != data) {
                List<ContactItem> pList = (List<ContactItem>) data.getSerializableExtra("personList");
                personList.clear();
                personList.addAll(pList);
                personAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        backDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static list so the next screen starts fresh; gridViewInit creates it again
        // when it is null.
        if (SavePicture.imgList != null) {
            SavePicture.imgList.clear();
            SavePicture.imgList = null;
        }
    }

    /**
     * One listener serves the form rows, the deadline dialog's two labels and the title text,
     * dispatching on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closingDeadlineRtLayout:
                    if (deadlineDialog != null && !deadlineDialog.isShowing()) {
                        deadlineDialog.show();
                    }
                    break;
                case R.id.validPeriodRtLayout:
                    // TimePick writes the chosen date into validPeriodValueText; the 3 is passed
                    // to it as it stands.
                    TimePick.showDateTime(mActivity, validPeriodValueText, 3);
                    break;
                case R.id.selectAddresseeRtLayout:
                    Intent personIntent = new Intent();
                    personIntent.setClass(mContext, ContactActivity.class);
                    personIntent.putExtra("isSelect", true);
                    // The current recipients' user ids are sent as a JSON array string under
                    // personSelect, but only when there is at least one.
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
                case R.id.permanentText:
                    if (deadlineDialog != null && deadlineDialog.isShowing()) {
                        deadlineDialog.dismiss();
                    }
                    // The label text itself becomes the shown value, which createContractRequest
                    // compares with the permanent string.
                    closingDeadlineValueText.setText(permanentText.getText().toString().trim());
                    break;
                case R.id.sevenDayText:
                    if (deadlineDialog != null && deadlineDialog.isShowing()) {
                        deadlineDialog.dismiss();
                    }
                    closingDeadlineValueText.setText(sevenDayText.getText().toString().trim());
                    break;
                case R.id.protocolRtLayout:
                    // Tapping anywhere on the row flips the checkbox state.
                    boolean protocol = protocolCb.isChecked();
                    if (protocol) {
                        protocolCb.setChecked(false);
                    } else {
                        protocolCb.setChecked(true);
                    }
                    break;
                case R.id.nextBtn:
                    nextValidation();
                    break;
                case R.id.titleLeftText:
                    backDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positions index tempList; the size check ignores the placeholder, whose position equals
     * tempList.size(), and refreshData rebuilds and resizes the grid.
     */
    private ContractPhotoAdapter.CallbackListener callbackListener = new ContractPhotoAdapter.CallbackListener() {
        @Override
        public void onDel(int position) {
            if(tempList != null && tempList.size() > position) {
                tempList.remove(position);
                refreshData();
            }
        }
    };

    /**
     * Removes a recipient by position and redraws the list; out-of-range positions are ignored.
     */
    private PersonAdapter.PersonCallbackListener personCallbackListener = new PersonAdapter.PersonCallbackListener() {
        @Override
        public void onDel(int position) {
            if(personList != null && personList.size() > position) {
                personList.remove(position);
                personAdapter.notifyDataSetChanged();
            }
        }
    };

}
