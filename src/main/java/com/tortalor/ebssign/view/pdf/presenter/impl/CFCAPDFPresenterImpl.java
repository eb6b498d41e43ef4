/*
 * Places a seal image on a PDF page with iText, lists a document's signatures and shares the
 * current file. Signing takes two steps: a prepare call stores the page, rectangle and image
 * bytes, then signPdf stamps that image and shows the result. The rectangle comes either from an
 * empty signature field or from a pixel rectangle on the reader view. It is kept in PDF points
 * with a top-left origin and flipped to iText's bottom-left origin when stamping. A view must be
 * bound before signing, verifying or sharing, because those calls use it.
 */
package com.tortalor.ebssign.view.pdf.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.pdf.CFCAPDFPresenterView;
import com.tortalor.ebssign.view.pdf.presenter.CFCAPDFPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * PDF 签章：用 iText 把印章图片盖到页面上，列出文档中的签名，分享文档
 */
public class CFCAPDFPresenterImpl implements CFCAPDFPresenter {

    private CFCAPDFPresenterView view;

    /**
     * Counted from 0, while iText pages are counted from 1. That is why +1 is added wherever the
     * page is passed to PdfReader or PdfStamper.
     */
    private int signPage;//从 0 开始
    /**
     * Measured in PDF points from the top-left corner of the page box, with y growing downward, so
     * bottom is greater than top.
     */
    private RectF signRect;//PDF 点，左上角为原点
    /**
     * Set by a prepare call and cleared by a successful signPdf. signPdf refuses to run while it
     * is null.
     */
    private byte[] sealBytes;
    /**
     * Output path for signPdf. When it is null, the signed document overwrites the file currently
     * shown.
     */
    private String signedPath;

    @Override
    public void bind(CFCAPDFPresenterView view) {
        this.view = view;
    }

    @Override
    public void unbind(CFCAPDFPresenterView view) {
        // The argument is not compared with the bound view; any unbind clears it.
        this.view = null;
    }

    /**
     * 盖在第 pageNum 页（从 0 开始）未签名的签名域上，优先取名为 specId 的域
     */
    @Override
    public void prepareSignPdfFixedWidget(String specId, int pageNum, byte[] sealBytes) {
        RectF found = null;
        try {
            PdfReader reader = new PdfReader(view.getPdfView().getFile().getPath());
            AcroFields fields = reader.getAcroFields();
            Rectangle box = reader.getPageSize(pageNum + 1);
            // Only unsigned signature fields are scanned. Among those on the requested page, the
            // first one found is taken, and a later field named specId replaces it. Example: with
            // blank fields A then B on the page, specId "B" gives B's rectangle and specId "C"
            // gives A's.
            for (String name : fields.getBlankSignatureNames()) {
                for (AcroFields.FieldPosition p : fields.getFieldPositions(name)) {
                    if (p.page == pageNum + 1 && (found == null || name.equals(specId))) {
                        Rectangle r = p.position;
                        // Converts iText's bottom-left-origin rectangle to a top-left origin
                        // relative to the page box. Example: on a page box with top 842 and bottom
                        // 0, a field from y 100 to y 150 becomes top 692 and bottom 742.
                        found = new RectF(r.getLeft() - box.getLeft(), box.getTop() - r.getTop(),
                                r.getRight() - box.getLeft(), box.getTop() - r.getBottom());
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            view.showError(e.getMessage());
            return;
        }
        // This happens when the page has no blank signature field, or when the document has none
        // at all.
        if (found == null) {
            view.showError(view.getContext().getString(R.string.err_no_unsigned_field));
            return;
        }
        prepare(pageNum, found, sealBytes);
    }

    /**
     * 盖在第 pageNum 页（从 0 开始）的 signSealRect 处，signSealRect 为阅读控件上的像素位置
     */
    @Override
    public void prepareSignPdf(String specId, int pageNum, Rect signSealRect, byte[] sealBytes) {
        // Both corners are mapped from view pixels to document coordinates, and each mapped point
        // carries the page it falls on.
        CFCAPDFView.DocumentPoint leftTop = view.getPdfView().toRealDocumentPoint(signSealRect.left, signSealRect.top);
        CFCAPDFView.DocumentPoint rightBottom = view.getPdfView().toRealDocumentPoint(signSealRect.right, signSealRect.bottom);
        // Rejects a seal that spans two pages, lies on a page other than pageNum, or starts left
        // of or above the page.
        if (leftTop.page != pageNum || rightBottom.page != pageNum || leftTop.x < 0 || leftTop.y < 0) {
            view.showError(view.getContext().getString(R.string.err_seal_position_invalid));
            return;
        }
        // The document points are stored as they are, without conversion, in the frame described
        // on signRect.
        prepare(pageNum, new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y), sealBytes);
        // The placement overlay is hidden only when the position is accepted, so an invalid drop
        // leaves it visible for another try.
        view.hideSealView();
    }

    private void prepare(int pageNum, RectF rect, byte[] sealBytes) {
        this.signPage = pageNum;
        this.signRect = rect;
        this.sealBytes = sealBytes;
    }

    @Override
    public void setSignedPath(String signPdfFilePath) {
        signedPath = signPdfFilePath;
    }

    /**
     * 把印章图片盖到准备好的位置，存到 signedPath（未设时覆盖原文件），再显示出来
     */
    @Override
    public void signPdf() {
        // With no seal prepared, or with the last one already stamped, the call is refused with
        // the invalid-position message.
        if (sealBytes == null) {
            view.showError(view.getContext().getString(R.string.err_seal_position_invalid));
            return;
        }
        File src = view.getPdfView().getFile();
        String out = signedPath != null ? signedPath : src.getPath();
        view.showLoading();
        try {
            //整个读进内存，输出到原文件也可以
            InputStream in = new FileInputStream(src);
            PdfReader reader = new PdfReader(in);
            in.close();
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(out));
            Rectangle box = reader.getPageSize(signPage + 1);
            Image seal = Image.getInstance(sealBytes);
            // The image is stretched to the exact size of the rectangle, so the stamped seal takes
            // the rectangle's aspect ratio, not the image's.
            seal.scaleAbsolute(signRect.width(), signRect.height());
            // iText places an image by its lower-left corner with y pointing up, so the bottom
            // edge is flipped. Example: on a page box with top 842, a rectangle bottom of 742
            // gives y 100.
            seal.setAbsolutePosition(box.getLeft() + signRect.left, box.getTop() - signRect.bottom);
            // The image is drawn on the over-content layer, so the seal sits above the existing
            // page content.
            stamper.getOverContent(signPage + 1).addImage(seal);
            // Closing the stamper is what writes the output file. The reader is closed after it.
            stamper.close();
            reader.close();
        } catch (Exception e) {
            view.hideLoading();
            view.showError(e.getMessage());
            return;
        }
        // Cleared only after a success. A failed attempt can be repeated with the same placement,
        // but a second signPdf after a success is refused.
        sealBytes = null;
        view.hideLoading();
        // The document is reloaded from the path just written, with sameUI passed as true.
        view.showPDF(out, true);
    }

    /**
     * 列出文档中的签名（sealPath 不需要）；justForSealCheck 时只提示签名个数
     */
    @Override
    public void verifySeal(String signedPath, String sealPath, final boolean justForSealCheck) {
        // One default VerifySignatureResult is added per signature name, so the list size equals
        // the number of signed fields. The signedPath parameter is read here, not the field of the
        // same name.
        ArrayList<VerifySignatureResult> results = new ArrayList<>();
        try {
            PdfReader reader = new PdfReader(signedPath);
            AcroFields fields = reader.getAcroFields();
            for (String name : fields.getSignatureNames()) {
                results.add(new VerifySignatureResult());
            }
            reader.close();
        } catch (Exception e) {
            view.showError(e.getMessage());
            return;
        }
        // The count fills the argument of pdf_signature_count; for example, two signed fields
        // produce the message with 2.
        if (justForSealCheck) {
            view.showToast(view.getContext().getString(R.string.pdf_signature_count, results.size()));
        } else {
            view.showVerifySignatureResultView(results);
        }
    }

    /**
     * 通过其他应用分享当前文档
     */
    @Override
    public void sharePdf() {
        // Nothing happens when no file is loaded.
        File file = view.getPdfView().getFile();
        if (file == null) {
            return;
        }
        Context context = view.getContext();
        try {
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared in the manifest, and the file must lie under one of that provider's
            // configured paths. Otherwise getUriForFile throws IllegalArgumentException, which is
            // shown as an error.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app temporary read access to the content URI. Without this flag
            // the chosen app could not open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (IllegalArgumentException e) {
            view.showError(e.getMessage());
        }
    }
}
