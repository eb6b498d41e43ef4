/*
 * Builds and shows an AlertDialog in a single call and returns the dialog, so callers can keep or
 * dismiss it. The singleton holds no state, and every call creates a fresh builder. The two-button
 * overloads lead into the one that takes a title. Every method except showDialog makes its dialog
 * non-cancelable, so a back press or an outside touch does not close it and a button must be
 * pressed.
 */
package com.tortalor.ebssign.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tortalor.ebssign.R;

/**
 * 公共提示框。两个按钮时第一个为 POSITIVE，第二个为 NEGATIVE；按钮监听自行 dismiss。
 */
public class OpenDialog {
    private static OpenDialog instance;

    private OpenDialog() {
    }

    public static synchronized OpenDialog getInstance() {
        if (instance == null) {
            instance = new OpenDialog();
        }
        return instance;
    }

    /**
     * 只有一个“确定”按钮的提示
     */
    public AlertDialog showDialog(Context context, String msg) {
        // The context must be able to show a window, such as an Activity; an application context
        // is not enough.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public AlertDialog showOneBtnListenerDialog(Context context, String msg, String btn,
                                                DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btn, listener)
                .show();
    }

    /**
     * “确定”执行 onOk，“取消”关闭
     */
    public AlertDialog showTwoBtnListenerDialog(Context context, String msg,
                                                DialogInterface.OnClickListener onOk) {
        // The confirm and cancel labels come from string resources, and the cancel listener only
        // dismisses the dialog.
        return showTwoBtnListenerDialog(context, msg, context.getString(R.string.confirm), onOk,
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public AlertDialog showTwoBtnListenerDialog(Context context, String msg,
                                                String btn1, DialogInterface.OnClickListener listener1,
                                                String btn2, DialogInterface.OnClickListener listener2) {
        // The null title is passed on to setTitle, so no title is shown.
        return showTwoBtnListenerDialog(context, null, msg, btn1, listener1, btn2, listener2);
    }

    public AlertDialog showTwoBtnListenerDialog(Context context, String title, String msg,
                                                String btn1, DialogInterface.OnClickListener listener1,
                                                String btn2, DialogInterface.OnClickListener listener2) {
        // btn1 is set as the positive button and btn2 as the negative one, so listener1 receives
        // BUTTON_POSITIVE as which and listener2 receives BUTTON_NEGATIVE.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btn1, listener1)
                .setNegativeButton(btn2, listener2)
                .show();
    }
}
