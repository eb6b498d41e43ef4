package com.tortalor.ebssign.view.pdf.impl;

import com.tortalor.ebssign.view.pdf.BaseView;

/**
 * 此基类是 MVP 中的 P 层。用以为 Presenter 层定义标准的结构。
 */
public interface BasePresenter<V extends BaseView> {
    /**
     * Same shape as presenter.BasePresenter but a distinct type. The two aren't interchangeable.
     */
    void bind(V view);
    void unbind(V view);
}
