/*
 * Declares presenter operations for a CFCAPDFPresenterView: placing seal bytes on a page at a
 * fixed widget or at a given Rect, setting the signed path, signing, verifying and sharing.
 */
package com.tortalor.ebssign.view.pdf.presenter;

import android.graphics.Rect;

import com.tortalor.ebssign.view.pdf.CFCAPDFPresenterView;

public interface CFCAPDFPresenter extends BasePresenter<CFCAPDFPresenterView> {

    void prepareSignPdfFixedWidget(String specId, int pageNum, byte[] sealBytes);

    void prepareSignPdf(String specId, int pageNum, Rect signSealRect, byte[] sealBytes);

    void setSignedPath(String signPdfFilePath);

    void signPdf();

    void verifySeal(String signedPath, String sealPath, final boolean justForSealCheck);

    void sharePdf();
}
