package com.tortalor.ebssign.view.pdf.presenter;

import com.tortalor.ebssign.view.pdf.BaseView;

/**
 * 此基类是 MVP 中的 P 层。用以为 Presenter 层定义标准的结构。
 */
public interface BasePresenter<V extends BaseView> {
    /**
     * CFCAPDFPresenter extends this interface, not the copy in the impl package.
     */
    void bind(V view);
    void unbind(V view);
}
