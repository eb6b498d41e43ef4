package com.tortalor.ebssign.view.pdf;

import android.content.Context;

/**
 * 此基类是 MVP 结构中的 V 层。用以实现 View 的基本行为。
 */

public interface BaseView {
    /**
     * Lets a presenter reach a Context through the view interface alone.
     */
    Context getContext();

    void showToast(String toastStr);

    void showError(String errorStr);
}
