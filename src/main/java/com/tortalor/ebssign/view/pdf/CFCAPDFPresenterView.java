/*
 * Defines what the PDF reading and signing screen offers its presenter. This covers full-screen
 * toggling, loading and reloading a document (optionally with a password or a follow-up Runnable),
 * showing and hiding the seal placement view, save-as, the signature result list, loading
 * indicators, progress updates and access to the underlying PDF view.
 */
package com.tortalor.ebssign.view.pdf;

import com.lorvatix.mobile.pdfreader.CFCAPDFViewWithSign;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;

import java.util.ArrayList;

/**
 * PDF 阅读、签章界面（MVP 中的 V 层）
 */
public interface CFCAPDFPresenterView extends BaseView {

    void showFullScreen();

    void showNonFullScreen();

    void showPDF(String pdfPath, boolean sameUI);

    void showPDF(String pdfPath, boolean sameUI, String password);

    void reloadPDF();

    void reloadPDF(Runnable runnable);

    void showSealView();

    void hideSealView();

    void showSaveAs(String savePath);

    void showVerifySignatureResultView(ArrayList<VerifySignatureResult> signatureResults);

    void showLoading();

    void hideLoading();

    void updatePDFProgress(int currentPage, float positionProportion);

    CFCAPDFViewWithSign getPdfView();
}
