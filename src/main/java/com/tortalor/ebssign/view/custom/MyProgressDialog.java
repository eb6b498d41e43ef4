/*
 * Modal loading dialog with a message. Instances come only from Builder.create because the
 * constructor is private, and setMessage returns the dialog so calls chain before show.
 */
package com.tortalor.ebssign.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalor.ebssign.R;

/**
 * 加载进度框：转圈加文字
 */
public class MyProgressDialog extends Dialog {
    private TextView messageText;

    private MyProgressDialog(Context context) {
        super(context, R.style.Dialog_progress);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_progress, null);
        messageText = (TextView) view.findViewById(R.id.progressMessageText);
        setContentView(view);
        // Back press and outside touches do not close it; the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public MyProgressDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MyProgressDialog create() {
            return new MyProgressDialog(context);
        }
    }
}
