/*
 * Displays a contract or template PDF and runs the actions allowed on it: sign, confirm, delete,
 * withdraw and reject. initView reads the intent extras and picks the buttons through
 * showButtonView. It then either opens a local template file or downloads the contract as Base64
 * into a file and renders it. Signing is a chain: verification and sign-count lookups gate the
 * sign button, the user's default seal image is downloaded into a movable overlay, its confirmed
 * position becomes document coordinates, and a fingerprint or SMS code check comes before the
 * SignContract request. Server calls go through okhttputils and treat a JSON Code of 1 as success,
 * while fields carry coordinates, counters and dialogs between these steps.
 */
package com.tortalor.ebssign.view.custom.contract;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.CFCAPDFViewWithSign;
import com.lorvatix.mobile.pdfreader.listener.OnPageScrollListener;
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener;
import com.lorvatix.mobile.pdfreader.scroll.DefaultScrollHandle;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.FileUtil;
import com.tortalor.ebssign.util.FingerprintUtil;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contractmanager.ContractDetailActivity;
import com.tortalor.ebssign.view.contractmanager.ContractType;
import com.tortalor.ebssign.view.pdf.CFCAPDFPresenterView;
import com.tortalor.ebssign.view.pdf.presenter.CFCAPDFPresenter;
import com.tortalor.ebssign.view.pdf.presenter.impl.CFCAPDFPresenterImpl;
import com.tortalor.ebssign.view.pdf.sealviews.SealView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看合同、合同模板
 */

public class LookContractActivity extends BaseActivity implements CFCAPDFPresenterView, OnWidgetClickedListener {

    /**
     * Page indicator and navigation views, plus the two action buttons whose text, visibility and
     * click behaviour depend on operateType.
     */
    private TextView pageText, lastPageText, nextPageText, leftText, rightText;
    private ProgressBar pageProgressBar;
    private LinearLayout functionLayout;

    /**
     * Sent with every contract request and also used to name the downloaded PDF file.
     */
    private String contractId;

    /**
     * ContractType value from the intent, defaulting to DRAFT; it selects the visible buttons in
     * showButtonView and what leftText and rightText do in onClickListener.
     */
    private int operateType;
    /**
     * Defaults to 1. Any other value adds the affirm button on the right for DRAFT and template
     * signing, and for DRAFT lets rightText call confirmContractRequest.
     */
    private int signType;
    /**
     * Read only for OTHER_SIGN: 0 turns the left button into withdraw, and any other value turns
     * it into delete.
     */
    private int otherSignType;
    /**
     * When true the title reads look rather than sign, and for TEMPLATE_CONTRACT the local
     * template is opened with every action hidden.
     */
    private boolean isLook;

    /**
     * Overlay that holds the seal image the user positions; its confirm and cancel listeners are
     * attached in initView.
     */
    private SealView sealView;

    /**
     * Path of the document on screen, set by showPdf, showTemplatePdf and showPDF; reloadPDF
     * reopens whatever it holds.
     */
    private String pdfPath;
    private File file;

    /**
     * Seal position stored by the confirm listener and sent as SignX and SignY; y is already
     * flipped against 800 when stored.
     */
    private int x, y;
    private int signPage;//印章所在页，从 0 开始
    /**
     * phoneDialog is created only by inputPhoneDialog, so it stays null while fingerprint signing
     * is on; fingerDialog is rebuilt each time fingerprint authentication starts.
     */
    private AlertDialog phoneDialog, fingerDialog;
    /**
     * Views inside the phone dialog, null until inputPhoneDialog runs; onClickListener,
     * textWatcher and the countdown handler reach them through these fields.
     */
    private EditText phoneDialogText;
    private TextView phoneText;
    private Button sendBtn, confirmBtn, cancelBtn;

    /**
     * Read once in initView; both signVerification and signConfirmVerification branch on it to
     * choose fingerprint or SMS verification.
     */
    private boolean isFingerSign;//是否开启指纹签署
    private String phone;
    /**
     * Suffix appended to the countdown number on sendBtn, so 59 becomes 59 followed by this text.
     */
    private String retrySend;


    /**
     * Created and bound to this activity only after a load attempt in showPdf or showTemplatePdf.
     */
    private CFCAPDFPresenter presenter;
    private CFCAPDFViewWithSign pdfView;
    /**
     * showPDF sets PDF_INIT before loading and PDF_LOADED once load returns;
     * onUnsignedWidgetClicked ignores taps until the state is PDF_LOADED.
     */
    private PDFState pdfState = PDFState.PDF_INIT;

    /**
     * Reused on every confirm; sealView.getSealRect fills it with the overlay's screen rectangle.
     */
    private Rect sealRect = new Rect();

    /**
     * Both are filled by asynchronous lookups. Until those succeed they stay false and 0, and
     * signVerification refuses to start signing.
     */
    private boolean isVerified = false;
    private int signCount = 0;

    /**
     * Seconds left before the SMS can be resent; the countdown handler lowers it each second and
     * puts it back to 60 when it reaches 0.
     */
    private int count = 60;
    /**
     * Code generated in phoneValidationRequest and compared with the user's input in
     * confirmValidation; each send replaces it.
     */
    private String createCode = "";
    /**
     * SMS sends made during this activity's life; getVerificationCode stops sending once it
     * reaches 3.
     */
    private int sendNum = 0;

    /**
     * Written on an OkHttp worker thread in downloadDefaultPhoto and read on the main thread after
     * mHandler receives DOWNLOAD_SUCCESS.
     */
    private Bitmap bitmap;

    /**
     * Message codes handled by mHandler for the seal image download.
     */
    private static final int DOWNLOAD_SUCCESS = 1;//下载成功
    private static final int DOWNLOAD_FAIL = 2;//下载失败

    /**
     * Built in initView with the no-argument constructor on the thread running onCreate, so its
     * messages run on that looper; it carries the seal download result off the OkHttp thread.
     */
    private Handler mHandler;

    /**
     * Drives the SMS countdown: each message schedules the next one a second later until count
     * reaches 0. It is created during field initialization, on the thread constructing the
     * activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Trace: getVerificationCode shows 60 and posts the first message. A second later
            // count becomes 59 and another message is queued, and so on. When count drops from 1
            // to 0 the else branch restores 60 and re-enables the button without queuing another
            // message.
            count--;
            if (count > 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
                sendBtn.setText(count + retrySend);
            } else {
                count = 60;
                sendBtn.setSelected(true);
                sendBtn.setEnabled(true);
                sendBtn.setText(getString(R.string.click_send));
            }
            // Returning false lets the Handler go on to its own handleMessage.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView does all setup, including starting the download; checkStoragePermission comes
        // from a superclass and runs afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_contract);
        initView();
        checkStoragePermission();
    }

    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        // Adds a detail entry to the title bar; onClickListener opens ContractDetailActivity with
        // contractId when it is tapped.
        titleRightText.setText(getString(R.string.detail));
        titleRightText.setOnClickListener(onClickListener);

        // Hidden for plain viewing and template viewing. initView calls this only after
        // operateType and isLook are read, so the check sees the intent values.
        if (operateType == ContractType.LOOK_CONTRACT || (operateType == ContractType.TEMPLATE_CONTRACT && isLook)) {
            titleRightText.setVisibility(View.GONE);
        } else {
            titleRightText.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 初始化控件以及参数
     */
    private void initView() {
        // The extras are read first because initTitle, showButtonView and the load choice below
        // all depend on them.
        contractId = getIntent().getStringExtra("contractId");
        operateType = getIntent().getIntExtra("operateType", ContractType.DRAFT);
        signType = getIntent().getIntExtra("signType", 1);
        otherSignType = getIntent().getIntExtra("otherSignType", 0);
        isLook = getIntent().getBooleanExtra("isLook", false);
        // User preferences read once here: the signing method, and the phone number the SMS code
        // is sent to.
        isFingerSign = UserPrefs.isFingerprintSign();
        phone = UserPrefs.getMobile();
        retrySend = getString(R.string.retry_send);

        if (isLook) {
            initTitle(getString(R.string.look_contract));
        } else {
            initTitle(getString(R.string.sign_contract));
        }


        //pdf view
        pdfView = (CFCAPDFViewWithSign) findViewById(R.id.pdfView);
        // The overlay lies over the PDF view; its screen rectangle is later mapped into document
        // points by pdfView.
        sealView = (SealView) findViewById(R.id.pdfsealview);

        pageText = (TextView) findViewById(R.id.pageText);
        pageProgressBar = (ProgressBar) findViewById(R.id.pageProgressBar);
        lastPageText = (TextView) findViewById(R.id.lastPageText);
        nextPageText = (TextView) findViewById(R.id.nextPageText);
        functionLayout = (LinearLayout) findViewById(R.id.functionLayout);
        leftText = (TextView) findViewById(R.id.leftText);
        rightText = (TextView) findViewById(R.id.rightText);

        // All four controls share onClickListener, which tells them apart by view id.
        lastPageText.setOnClickListener(onClickListener);
        nextPageText.setOnClickListener(onClickListener);
        leftText.setOnClickListener(onClickListener);
        rightText.setOnClickListener(onClickListener);

        // Runs before loading so that, in signing modes, the verification and sign-count lookups
        // start as early as possible.
        showButtonView();

        // Only template viewing reads a local file. Every other case, template signing included,
        // downloads the file by contractId.
        if (operateType == ContractType.TEMPLATE_CONTRACT && isLook) {
            showTemplatePdf();
        } else {
            getDownloadFileRequest();
        }


        // Maps both corners of the overlay rectangle into document points, rejects placements that
        // span pages or start at negative coordinates, then stores page and position and starts
        // user verification.
        sealView.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sealView.getSealRect(sealRect);

                CFCAPDFView.DocumentPoint leftTop = pdfView.toRealDocumentPoint(sealRect.left, sealRect.top);
                CFCAPDFView.DocumentPoint rightBottom = pdfView.toRealDocumentPoint(sealRect.right, sealRect.bottom);
                if (!isSealPositionValid(leftTop, rightBottom)) {
                    showError(getString(R.string.err_seal_position_invalid));
                } else {

                    // Trace: a bottom edge at 650 gives y = 800 - 650 = 150, and any bottom above
                    // 800 is stored as 0. x is the left edge truncated to an int, and signPage is
                    // the top-left page, which after validation equals the bottom-right page.
                    signPage = leftTop.page;
                    x = (int) leftTop.x;
                    y = (int) rightBottom.y;
                    if (y > 800) {
                        y = 0;
                    } else {
                        y = 800 - y;
                    }

                    // The coordinates are already in fields, so hiding the overlay next does not
                    // lose them.
                    signConfirmVerification();
                    hideSealView();
                }
            }
        });
        // Cancel only hides the overlay; nothing is sent and the stored coordinates are left as
        // they were.
        sealView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSealView();
            }
        });


        // Runs on the main thread: success puts the downloaded bitmap into the seal overlay, and
        // failure only shows a toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        showView(bitmap);
                        break;
                    case DOWNLOAD_FAIL:
                        showToast(getString(R.string.get_data_fail));
                        break;
                }
            }
        };

    }

    private void getFaile() {
        // Called when an SMS send fails. It drops the pending countdown tick so the countdown
        // stops, and makes the send button usable again at once.
        handler.removeMessages(0);
        sendBtn.setSelected(true);
        sendBtn.setEnabled(true);
        sendBtn.setText(getString(R.string.click_send));
    }


    /**
     * 签章确认
     */
    private void signConfirmVerification() {
        // Fingerprint users go straight to the fingerprint prompt. Otherwise the phone dialog is
        // shown only if signVerification already built it and it is not already on screen.
        if (isFingerSign) {
            onFingerprintClick();
        } else {
            if (phoneDialog != null && !phoneDialog.isShowing()) {
                phoneDialog.show();
            }
        }
    }

    /**
     * 显示pdf文件
     */
    private void showPdf() {
        // Opens the file for this contractId after getDownloadFileRequest has written the
        // download; page scrolling updates the indicator through onPageScrollListener.
        pdfPath = FileUtil.getPDFFile(contractId);
        file = new File(pdfPath);
        if (file != null) {
            try {
                CFCAPDFView.fromFile(file)
                        .onPageScroll(onPageScrollListener)
                        .load(pdfView);
                // Sets the indicator for the starting page, since no scroll event has fired yet.
                refreshView();
            } catch (Exception e) {
                // A load failure only shows a toast; the presenter below is still created and
                // bound.
                showError(getString(R.string.get_data_fail));
            }
        }

        // The presenter calls back into the CFCAPDFPresenterView methods of this activity.
        presenter = new CFCAPDFPresenterImpl();
        presenter.bind(this);

    }

    /**
     * 展示模版PDF
     */
    private void showTemplatePdf() {
        // The path comes from the static SavePicture.pdfPath, which must be set before this
        // activity starts; apart from that this matches showPdf.
        pdfPath = SavePicture.pdfPath;
        file = new File(pdfPath);
        if (file != null) {
            try {
                CFCAPDFView.fromFile(file)
                        .onPageScroll(onPageScrollListener)
                        .load(pdfView);
                refreshView();
            } catch (Exception e) {
                showError(getString(R.string.get_data_fail));
            }
        }

        presenter = new CFCAPDFPresenterImpl();
        presenter.bind(this);

    }


    /**
     * 根据合同状态显示不同的按钮操作
     */
    private void showButtonView() {
        // Signing modes (DRAFT, MY_SIGN and template signing) also start the verification and
        // sign-count lookups that signVerification checks later. COMPLETE, OTHER, LOOK_CONTRACT
        // and template viewing hide the whole action bar.
        switch (operateType) {
            case ContractType.DRAFT:
                //签署合同
                getVerifiedRequest();
                getSignCountRequest();
                leftText.setText(getString(R.string.sign));
                leftText.setVisibility(View.VISIBLE);
                // The affirm button appears only when signType is not 1; otherwise rightText keeps
                // its layout visibility.
                if (signType != 1) {
                    rightText.setText(getString(R.string.affirm));
                    rightText.setVisibility(View.VISIBLE);
                }
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case ContractType.OTHER_CONFIRM:
                leftText.setText(getString(R.string.delete_withdraw));
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case ContractType.MY_CONFIRM:
                leftText.setText(getString(R.string.delete));
                leftText.setVisibility(View.VISIBLE);
                rightText.setText(getString(R.string.affirm));
                rightText.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case ContractType.OTHER_SIGN:
                //可以撤销中止/删除
                if (otherSignType == 0) {
                    leftText.setText(getString(R.string.withdraw));
                } else {
                    leftText.setText(getString(R.string.delete));
                }
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case ContractType.MY_SIGN:
                // For MY_SIGN the left button rejects and the right one signs, the reverse of
                // DRAFT, where the left button signs.
                getVerifiedRequest();
                getSignCountRequest();
                leftText.setText(getString(R.string.overrule));
                leftText.setVisibility(View.VISIBLE);
                rightText.setText(getString(R.string.sign));
                rightText.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case ContractType.COMPLETE:
                functionLayout.setVisibility(View.GONE);
                break;
            case ContractType.OTHER:
                functionLayout.setVisibility(View.GONE);
                break;
            case ContractType.LOOK_CONTRACT:
                functionLayout.setVisibility(View.GONE);
                break;
            case ContractType.TEMPLATE_CONTRACT:
                if (isLook) {
                    functionLayout.setVisibility(View.GONE);
                } else {
                    //签署模版
                    getVerifiedRequest();
                    getSignCountRequest();
                    leftText.setText(getString(R.string.sign));
                    leftText.setVisibility(View.VISIBLE);
                    if (signType != 1) {
                        rightText.setText(getString(R.string.affirm));
                        rightText.setVisibility(View.VISIBLE);
                    }
                    functionLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 刷新页面进度条
     */
    private void refreshView() {

        // Trace: at page index 1 of 5, pageNumber is 2, the text reads 2/5 and progress is 100*2/5
        // = 40. Integer division truncates, so page 1 of 3 gives 33, and the last page gives 100.
        int count = pdfView.getPageCount();
        int pageNumber = pdfView.getCurrentPage() + 1;
        pageText.setText(pageNumber + "/" + count);

        if (count == pageNumber) {
            pageProgressBar.setProgress(100);
        } else {
            pageProgressBar.setProgress(100 * pageNumber / count);
        }
    }


    /**
     * Required by CFCAPDFPresenterView and left empty; showPDF still calls it after loading.
     */
    @Override
    public void showFullScreen() {

    }

    @Override
    public void showNonFullScreen() {

    }


    /*
 * PDF 文件相关操作
 * */

    /**
     * 展示 pdf
     *
     * @param pdfPath 文件路径
     * @param sameUI  是否保留之前 pdf 浏览界面的阅读位置
     */
    @Override
    public void showPDF(String pdfPath, boolean sameUI) {
        // Opens the document with an empty password.
        showPDF(pdfPath, sameUI, "");
    }

    /**
     * 展示 pdf
     *
     * @param pdfPath  文件路径
     * @param sameUI   是否保留之前 pdf 浏览界面的阅读位置
     * @param password 文档密码
     */
    @Override
    public void showPDF(String pdfPath, boolean sameUI, String password) {
        // With sameUI the current scroll proportion is kept, so a reload that was halfway through
        // (0.5) reopens halfway through; otherwise it opens at 0.
        try {
            float defaultPositionProportion = 0;
            if (sameUI) {
                defaultPositionProportion = pdfView.getPositionOffsetProportion();
            }
            File pdfFile = new File(pdfPath);
            // The activity title becomes the PDF file name, replacing the title set in initView.
            setTitle(pdfFile.getName());
            this.pdfPath = pdfPath;
            // Set back to PDF_INIT while loading, so onUnsignedWidgetClicked ignores taps until
            // load returns.
            pdfState = PDFState.PDF_INIT;

            // The read style is 0 when the vertical preference is on and 1 otherwise. Signature
            // field taps come to this activity's OnWidgetClickedListener methods, and scroll
            // progress goes to updatePDFProgress.
            CFCAPDFView.fromFile(pdfFile).password(password)
                    .setReadStyle(isVertical() ? 0 : 1)
                    .onSignatureWidgetClicked(this)
                    .defaultPositionProportion(defaultPositionProportion)
                    .onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int currentPage, float proportion, boolean documentEnd) {
                            updatePDFProgress(currentPage, proportion);
                        }
                    })
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load(pdfView);
            pdfState = PDFState.PDF_LOADED;

            showFullScreen();

        } catch (IOException e) {
            // An IOException shows its message in a toast and leaves pdfState at PDF_INIT.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 重新加载当前的PDF文档
     */
    @Override
    public void reloadPDF() {
        // Reopens the current pdfPath and keeps the reading position.
        showPDF(pdfPath, true);
    }

    @Override
    public void reloadPDF(Runnable runnable) {
        // Passes the call on to reloadPDF().
        reloadPDF();
    }

    /**
     * 显示印章画面
     */
    @Override
    public void showSealView() {
        // Shows a placeholder drawable. The visibility check avoids resetting the overlay while
        // the user is still placing it.
        if (sealView.getVisibility() != View.VISIBLE) {
            sealView.showSeal(R.drawable.ic_auth_wait);
            sealView.setVisibility(View.VISIBLE);
            sealView.setButtonsTop(false);
        }
    }

    /**
     * Called from mHandler after the default seal image downloads. If the overlay is already
     * visible, the new bitmap is not applied.
     */
    public void showView(Bitmap bitmap) {
        if (sealView.getVisibility() != View.VISIBLE) {
            sealView.showSeal(bitmap);
            sealView.setVisibility(View.VISIBLE);
            sealView.setButtonsTop(false);
        }
    }

    /**
     * 隐藏印章画面
     */
    @Override
    public void hideSealView() {
        // Called after a valid confirm and on cancel.
        sealView.setVisibility(View.GONE);
    }


    /**
     * 文档另存为
     *
     * @param savePath 保存路径
     */
    @Override
    public void showSaveAs(String savePath) {

    }


    /**
     * pdf 文档是否是竖屏
     *
     * @return 是（true）否（false）
     */
    private boolean isVertical() {
        // Reads the default shared preferences; true is used when the key has never been set.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_pdf_layout", true);
    }


    /*
 * 其他
 * */

    @Override
    public void showVerifySignatureResultView(ArrayList<VerifySignatureResult> signatureResults) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void updatePDFProgress(int currentPage, float positionProportion) {


    }


    @Override
    public void onNormalWidgetClicked(MotionEvent event, int pageNo) {

    }

    /**
     * 点击未签名签名域
     *
     * @param event     点击事件
     * @param pageNo    点击的页面号
     * @param rectInPDF 签名域坐标
     */
    @Override
    public void onUnsignedWidgetClicked(MotionEvent event, int pageNo, RectF rectInPDF) {

        // Acts only once a document has loaded: a password-protected file gets an error, and any
        // other file has its zoom reset.
        if (pdfState == PDFState.PDF_LOADED) {
            if (pdfView.isPasswordProtected()) {
                showError(getString(R.string.err_password_protected));
            } else {
                pdfView.resetZoom();
            }
        }
    }

    @Override
    public void onSignedWidgetClicked(MotionEvent event, int pageNo) {

    }

    @Override
    public CFCAPDFViewWithSign getPdfView() {
        // Gives the presenter access to the PDF view.
        return pdfView;
    }

    /**
     * 点击不支持的签名域
     *
     * @param event  点击事件
     * @param pageNo 点击的页面号
     */
    @Override
    public void onNotSupportedWidgetClicked(MotionEvent event, int pageNo) {
        // Literal English message, unlike the resource strings used elsewhere.
        showToast("Not supported widget clicked");
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context for the presenter.
        return this;
    }

    /**
     * 错误信息
     *
     * @param error 错误信息
     */
    @Override
    public void showError(String error) {
        // Shown as a short toast, the same way showToast shows its message.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示信息
     *
     * @param message 提示信息
     */
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * The two load states held in pdfState.
     */
    enum PDFState {
        PDF_INIT, PDF_LOADED
    }


    /**
     * Trace: corners on pages 2 and 3 give false; the same page with leftTop.x = -5 gives false.
     * The bottom-right corner is not bounded here, and the confirm listener clamps bottoms above
     * 800 to 0.
     */
    private boolean isSealPositionValid(CFCAPDFView.DocumentPoint leftTop, CFCAPDFView.DocumentPoint rightBottom) {
        if (leftTop.page != rightBottom.page) {
            return false;
        } else {
            if (leftTop.x < 0 || leftTop.y < 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * 签署合同签名验证
     */
    private void signVerification() {
        // isVerified and signCount come from asynchronous lookups, so a tap before they answer is
        // refused just as a real failure would be.
        if (!isVerified) {
            showToast(getString(R.string.no_auth_not_sign_prompt));
            return;
        }

        if (signCount == 0) {
            showToast(getString(R.string.no_signcount_not_sign_prompt));
            return;
        }

        // The SMS dialog is built now but not shown; signConfirmVerification shows it after the
        // seal is placed.
        if (!isFingerSign) {
            inputPhoneDialog();
        }
        pdfView.resetZoom();
        // Starts the chain that ends with the seal overlay: default signature lookup, then image
        // download, then mHandler.
        getDefaultSignatureRequest();
    }


    /**
     * 指纹验证
     */
    public void onFingerprintClick() {
        // Only onAuthenticationSucceeded goes on to contractSignatureRequest; every other callback
        // just reports through toasts and dialogs.
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {

            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast("当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {
                // The dialog cannot be cancelled by back or an outside tap. Only cancelText (via
                // onClickListener), an error or a success dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fingerprint, null);
                TextView cancelText = (TextView) view.findViewById(R.id.cancelText);
                TextView infoText = (TextView) view.findViewById(R.id.verifyFingerprintsText);
                infoText.setText(getString(R.string.please_verify_fingerprint));
                cancelText.setOnClickListener(onClickListener);
                builder.setView(view);
                builder.setCancelable(false);
                fingerDialog = builder.create();
                fingerDialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                if (fingerDialog != null && fingerDialog.isShowing()) {
                    fingerDialog.dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed attempt only shows a toast and leaves the dialog open.
                showToast("解锁失败");

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            // The dialog is dismissed before the signature request so its own progress dialog is
            // not hidden behind it.
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("解锁成功");
                if (fingerDialog != null && fingerDialog.isShowing()) {
                    fingerDialog.dismiss();
                }
                contractSignatureRequest();
            }
        });
    }


    /**
     * 手机号验证
     */
    private void inputPhoneDialog() {

        // Built anew on every signVerification call, which replaces the sendBtn, confirmBtn and
        // text field references used by the other handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_phone_verification, null);

        phoneText = (TextView) view.findViewById(R.id.phoneText);
        phoneDialogText = (EditText) view.findViewById(R.id.verifyCodeEdit);
        phoneDialogText.addTextChangedListener(textWatcher);
        sendBtn = (Button) view.findViewById(R.id.sendBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);


        phoneText.setText(getString(R.string.dialog_phone) + phone);
        sendBtn.setOnClickListener(onClickListener);
        // A selected sendBtn marks it as active, and confirmBtn starts disabled until textWatcher
        // sees input.
        sendBtn.setSelected(true);
        confirmBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);

        confirmBtn.setSelected(false);
        confirmBtn.setEnabled(false);


        builder.setView(view);
        // Unlike the fingerprint dialog, this one can be dismissed with back or an outside tap.
        builder.setCancelable(true);
        phoneDialog = builder.create();

    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // Cap trace: sendNum goes 0, 1, 2, 3 over three sends, and any tap after that only shows a
        // toast. The countdown starts before the request, and the failure paths call getFaile to
        // stop it.
        if (sendNum == 3) {
            showToast(getString(R.string.send_verification_more));
        } else {
            sendBtn.setText(count + retrySend);
            sendBtn.setSelected(false);
            sendBtn.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 1000);
            sendNum++;


            phoneValidationRequest(phone);

        }
    }

    /**
     * 验证码验证
     */
    private void confirmValidation() {
        // A mismatch shows a toast and leaves the dialog open for another try; a match closes the
        // dialog and submits the signature.
        String code = phoneDialogText.getText().toString().trim();
        if (!createCode.equals(code)) {
            showToast(getString(R.string.verification_code_empty_info));
        } else {
            if (phoneDialog != null && phoneDialog.isShowing()) {
                phoneDialog.dismiss();
            }
            contractSignatureRequest();
        }
    }


    /**
     * 删除
     *
     * @param isDel 是否是删除，true：删除；false：撤回并删除
     */
    private void delContract(boolean isDel) {
        // isDel only chooses the dialog title; both choices call the same delContractRequest.
        String title = "";
        if (isDel) {
            title = getString(R.string.is_confirm_del);
        } else {
            title = getString(R.string.is_confirm_retract_del);
        }

        // The first button dismisses the dialog and sends the delete request; the second only
        // dismisses it.
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                title,
                getString(R.string.del_contract_permanently_disappear),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delContractRequest();
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 撤销中止合同
     */
    private void withdrawContract() {
        // Same confirmation pattern as delContract; only the positive button sends the withdraw
        // request.
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                getString(R.string.is_confirm_withdraw),
                getString(R.string.dialog_withdraw_content),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        withdrawContractRequest();
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 拒绝合同
     */
    private void overruleContract() {
        // Same confirmation pattern; the positive button sends the reject request with an empty
        // reason.
        OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                getString(R.string.is_confirm_overrule),
                getString(R.string.overrule_contract_dialog_conent),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        overruleContractRequest();
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    //按钮点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Handles page navigation, both action buttons, the title detail entry and the controls in
        // the phone and fingerprint dialogs, telling them apart by view id. The current page is
        // read first for the navigation cases.
        @Override
        public void onClick(View v) {
            final int currentPagePosition = pdfView.getCurrentPage();
            switch (v.getId()) {
                case R.id.lastPageText:
                    //上一页
                    if (currentPagePosition != 0) {
                        pdfView.jumpTo(currentPagePosition - 1);
                        refreshView();
                    }
                    break;
                case R.id.nextPageText:
                    //下一页
                    int count = pdfView.getPageCount();
                    // Trace with 5 pages: index 4 is the last, so 4 < 4 fails and nothing moves.
                    if (currentPagePosition < count - 1) {
                        pdfView.jumpTo(currentPagePosition + 1);
                        refreshView();
                    }

                    break;
                // MY_CONFIRM deletes, OTHER_CONFIRM withdraws and deletes, OTHER_SIGN withdraws or
                // deletes by otherSignType, DRAFT and template signing start signing, and MY_SIGN
                // rejects.
                case R.id.leftText:
                    //左边按钮
                    if (operateType == ContractType.MY_CONFIRM) {
                        //删除
                        delContract(true);
                    } else if (operateType == ContractType.OTHER_CONFIRM) {
                        //撤回并删除
                        delContract(false);
                    } else if (operateType == ContractType.OTHER_SIGN) {
                        if (otherSignType == 0) {
                            //撤销中止合同
                            withdrawContract();
                        } else {
                            //删除
                            delContract(false);
                        }
                    } else if (operateType == ContractType.DRAFT || operateType == ContractType.TEMPLATE_CONTRACT) {
                        //签署合同
                        signVerification();
                    } else if (operateType == ContractType.MY_SIGN) {
                        //拒绝合同
                        overruleContract();
                    }
                    break;
                // Confirms for MY_CONFIRM, or for DRAFT when signType is not 1; for MY_SIGN this
                // button starts signing.
                case R.id.rightText:
                    //右边按钮
                    //确定
                    if (operateType == ContractType.MY_CONFIRM || (operateType == ContractType.DRAFT && signType != 1)) {
                        confirmContractRequest();
                    } else if (operateType == ContractType.MY_SIGN) {
                        //签署合同
                        signVerification();
                    }

                    break;
                // Opens the detail screen for the same contractId.
                case R.id.titleRightText:
                    //合同详情
                    Intent detailIntent = new Intent();
                    detailIntent.setClass(mContext, ContractDetailActivity.class);
                    detailIntent.putExtra("contractId", contractId);
                    startActivity(detailIntent);
                    break;
                case R.id.confirmBtn://确定
                    // Compares the typed code with the last one sent.
                    confirmValidation();
                    break;
                case R.id.sendBtn://发送验证码
                    // Applies the three-send cap and starts the countdown.
                    getVerificationCode();
                    break;
                case R.id.cancelText://取消指纹验证
                    // Fingerprint listening is stopped before the dialog is dismissed.
                    FingerprintUtil.cancel();
                    if (fingerDialog != null && fingerDialog.isShowing()) {
                        fingerDialog.dismiss();
                    }
                    break;
                case R.id.cancelBtn://取消
                    // Closes the SMS dialog without signing; the seal coordinates stay stored.
                    if (phoneDialog != null && phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * Attached in inputPhoneDialog; confirmBtn is usable only while the field has at least one
     * character.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Untrimmed length is used here, while confirmValidation trims before comparing.
            if (s.length() > 0) {
                confirmBtn.setSelected(true);
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setSelected(false);
                confirmBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * PDF 阅读界面滚动监听
     */
    private OnPageScrollListener onPageScrollListener = new OnPageScrollListener() {
        // Trace with 4 pages at index 1: pageProportion is 0.25 and threshold is 0.25 + 0.125 =
        // 0.375. A proportion of 0.4 shows 3/4 with progress 75, and 0.3 shows 2/4 with progress
        // 50.
        @Override
        public void onPageScrolled(int currentPage, float proportion, boolean documentEnd) {


            int count = pdfView.getPageCount();
            int pageNumber = currentPage + 1;

            // The share of the whole document taken by one page, used to tell when the view has
            // passed the middle of the current page.
            double pageProportion = 1.0 / count;//每一页所占比例

            //根据临界值改变页码
            double threshold = currentPage * pageProportion + pageProportion / 2;
            if (proportion > threshold) {
                // Past the middle of the last page the display stays at count/count and does not
                // go beyond it.
                if ((pageNumber + 1) > count) {
                    pageText.setText(count + "/" + count);
                } else {
                    pageText.setText((pageNumber + 1) + "/" + count);
                }

                if (count == pageNumber + 1) {
                    pageProgressBar.setProgress(100);
                } else {
                    pageProgressBar.setProgress(100 * (pageNumber + 1) / count);
                }
            } else {
                pageText.setText(pageNumber + "/" + count);

                if (count == pageNumber) {
                    pageProgressBar.setProgress(100);
                } else {
                    pageProgressBar.setProgress(100 * pageNumber / count);
                }
            }
        }

    };


    /**
     * 下载合同文件
     */
    private void getDownloadFileRequest() {
        // FileCategory is 0 for LOOK_CONTRACT and 1 otherwise. On success the Base64 Data is
        // written to a file named from contractId, and showPdf then opens it.
        Map<String, String> params = new HashMap<>();
        params.put("ContractId", contractId);
        if (operateType == ContractType.LOOK_CONTRACT) {
            params.put("FileCategory", String.valueOf(0));
        } else {
            params.put("FileCategory", String.valueOf(1));
        }

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/DonwLoadFile")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A missing response or a status other than 200 gives the generic failure
                        // toast; any Code other than 1 shows the server's Message.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    String data = dataObject.optString("Data");
                                    FileUtil.encoderBase64ToFile(data, FileUtil.FILE_PATH, FileUtil.getPDFName(contractId));
                                    showPdf();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string.get_data_fail));
                            } catch (Exception e) {
                                // Covers failures outside JSON parsing, such as decoding and
                                // writing the file or rendering it in showPdf.
                                e.printStackTrace();
                                showToast(getResources().getString(R.string.get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // The guard keeps the error handling from touching UI once the activity is
                        // finishing.
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            // A progress dialog covers the request from onBefore until onAfter
                            // dismisses it.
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
     * 删除合同
     */
    private void delContractRequest() {
        // Deletes the contract for the current user; on success the server's Message is shown.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", contractId);

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/DeleteContractById")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(dataObject.optString("Message"));
                                    // Returns RESULT_OK to the starting activity and closes this
                                    // screen.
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
     * 合同确定
     */
    private void confirmContractRequest() {
        // Sends empty content with IsChangeContent set to false, so the contract is confirmed as
        // it stands.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", contractId);
        params.put("ContractContent", "");
        params.put("IsChangeContent", String.valueOf(false));

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/ContractChecked")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.affirm_success));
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
     * 合同撤销中止
     */
    private void withdrawContractRequest() {
        // Withdraws the contract for the current user; success returns RESULT_OK and closes the
        // screen.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", contractId);

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/ContractCancel")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.withdraw_success_prompt));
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
     * 拒绝合同
     */
    private void overruleContractRequest() {
        // Rejects the contract with an empty RejectContent; success returns RESULT_OK and closes
        // the screen.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ContractId", contractId);
        params.put("RejectContent", "");

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/ContractRejected")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.overrule_success));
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
     * 获取用户默认签章
     */
    private void getDefaultSignatureRequest() {

        // UserId goes both into the query string and into params.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());

        String urls = "https://api.signing.example/AppApi/UserInfo/GetDefaultSignPic?UserId=" + UserPrefs.getUserId();

        OkHttpUtils.get(urls)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    // getJSONObject throws JSONException when Data is missing or
                                    // is not an object, and the catch below turns that into a
                                    // toast. Only FileUrl is used.
                                    JSONObject dataObj = dataObject.getJSONObject("Data");
                                    dataObj.optString("FileID");
                                    dataObj.optString("FileName");
                                    String fileUrl = dataObj.optString("FileUrl");

                                    downloadDefaultPhoto(fileUrl);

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
     * 下载默认签名
     *
     * @param url 签名图片地址
     */
    private void downloadDefaultPhoto(String url) {
        // The image fetch below uses a plain OkHttp client outside okhttputils, so the dialog
        // started for the lookup is closed here.
        stopProgressDialog(mContext);

        // A separate client is built for each download.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs its callbacks on OkHttp worker threads, so the results reach the UI only
        // through mHandler messages.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // decodeStream returns null when the bytes are not a decodable image, which is
                // reported as DOWNLOAD_FAIL.
                InputStream inputStream = response.body().byteStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);

                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        });
    }


    /**
     * 电子签名
     */
    private void contractSignatureRequest() {

        // PageNum is 1-based, so signPage 0 is sent as 1; SignX and SignY are the values the seal
        // confirm listener stored.
        Map<String, String> params = new HashMap<>();
        params.put("AppId", "APP_ID_PLACEHOLDER");
        params.put("OperUserId", UserPrefs.getUserId());
        params.put("ContractId", contractId);
        params.put("PageNum", String.valueOf(signPage + 1));
        params.put("SignX", String.valueOf(x));
        params.put("SignY", String.valueOf(y));

        OkHttpUtils.post("https://api.signing.example/AppApi/Contract/SignContract")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Success returns RESULT_OK and closes the screen, and any other outcome
                        // shows a toast with the activity left open for another try.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(dataObject.optString("Message"));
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
     * 获取当前用户认证情况
     */
    private void getVerifiedRequest() {
        // Runs without a progress dialog and reports nothing on failure, so isVerified just keeps
        // its last value.
        Map<String, String> params = new HashMap<>();
        String urls = "https://api.signing.example/AppApi/UserInfo/GetUserIdentify?userId=" + UserPrefs.getUserId();
        OkHttpUtils.get(urls)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    // optBoolean gives false when Data is missing. The result is
                                    // also stored through UserPrefs.setAuthenticate.
                                    isVerified = dataObject.optBoolean("Data");
                                    UserPrefs.setAuthenticate(isVerified);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);

                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);

                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);

                    }
                });
    }


    /**
     * 获取当前用户签章次数
     */
    private void getSignCountRequest() {
        // Silent like getVerifiedRequest; if Data is missing, optInt gives 0, which blocks signing
        // in signVerification.
        Map<String, String> params = new HashMap<>();
        String urls = "https://api.signing.example/AppApi/UserInfo/GetMySignCount?userId=" + UserPrefs.getUserId();
        OkHttpUtils.get(urls)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    signCount = dataObject.optInt("Data");
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);

                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);

                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);

                    }
                });
    }


    /**
     * 发送短信验证码
     */
    private void phoneValidationRequest(String phone) {
        // The code is made on the device and placed between two resource strings to form the SMS
        // text; it is stored before sending so confirmValidation can compare against it.
        createCode = StringUtil.getSixRandomNum() + "";
        String body = getString(R.string.validation_before) + createCode + " " + getString(R.string.validation_after);

        Map<String, String> params = new HashMap<>();
        params.put("To", phone);
        params.put("Body", body);


        OkHttpUtils.post("https://api.signing.example/AppApi/Service/SendSms")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // Success only shows a toast and the countdown keeps running.
                                // Every failure path below calls getFaile to stop the countdown
                                // and re-enable sending.
                                if (dataObject.optInt("Code") == 1) {
                                    showToast(getString(R.string.send_verification_code_success));
                                } else {
                                    showToast(dataObject.optString("Message"));
                                    getFaile();
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string.get_data_fail));
                                getFaile();
                            }
                        } else {
                            showToast(getResources().getString(R.string.get_data_fail));
                            getFaile();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            // A network error also stops the countdown, but only while the
                            // activity is still alive.
                            httpFail();
                            getFaile();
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
