/*
 * Static helpers that build and show the app's dialogs. Most of them fill a BasicDialog.Builder
 * with a title, a message, optional button labels and listeners, then create and show the dialog
 * at once. The edit variants use BasicEditDialog.Builder so the typed text reaches a
 * BasicDialogInterface, and alert uses the platform AlertDialog. The static loadingDialog field is
 * shared by showLoadingDialog and dissmissLoadingDialog, so only one loading dialog is tracked at
 * a time. BasicDialog hides any button whose listener is null, so the listeners a caller passes
 * decide which buttons appear.
 */
package com.mirenia.tbroad.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mirenia.utils.BasicDialogInterface;
import com.mirenia.utils.CustomLog;

public class AlertUtile {
    public static int CAMERA_INTENT = 3939;
    public static int GALLERY_INTENT = 4949;
    public static String ALERT_TITLE_DEFAULT = "알림";
    /**
     * The one loading dialog tracked across calls; each showLoadingDialog call replaces it, and
     * dissmissLoadingDialog closes it without clearing the reference.
     */
    static LoadingDialog loadingDialog;

    public AlertUtile() {
    }

    /**
     * Passes an empty button text and a null listener, so the overload below uses its default
     * label and the button only dismisses the dialog.
     */
    public static AlertDialog alert(Context context, String title, String content) {
       return alert(context, title, content, "", null);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(); no labels are set, so
     * the layout's own button text stays.
     */
    public static BasicDialog createAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        return builder.create();

    }
    /**
     * Does nothing when no loading dialog exists or it is already hidden; any exception from
     * dismiss is logged through CustomLog and swallowed, so callers need no try block.
     */
    public static void dissmissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            CustomLog.e(e);
        }
    }
    /**
     * Both button labels are replaced, but a null listener still hides its button, so passing only
     * submitListener gives a single-button dialog.
     */
    public static void showAggreeAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubitBtnStr("동의");
        builder.setCancelBtnStr("동의안함");
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();

    }
    /**
     * No length limit is set here, so the builder's maxLenth stays 0 and input length is
     * unrestricted; the submit listener receives the typed text.
     */
    public static void showAlertEditMeg(Context context, String title, String message, String hint, BasicDialogInterface submitListener, final DialogInterface.OnClickListener cancelListener) {
        BasicEditDialog.Builder builder = new BasicEditDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setHint(hint);
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();
    }

    /**
     * The cancel listener stays null, so only the submit button is shown and its sole action is
     * closing the dialog.
     */
    public static void showAlertMeg(Context context, String title, String message) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubmitBtnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dismisses any loading dialog still showing before creating a new one, so repeated calls
     * never stack dialogs; because it is not cancelable, the back key cannot close it and only
     * dissmissLoadingDialog or another show call does.
     */
    public static void showLoadingDialog(Context context, String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog.Builder(context).create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    /**
     * Only the submit label is replaced, so the cancel button keeps the layout's default text when
     * cancelListener is given.
     */
    public static void showNetworkAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubitBtnStr("재시도");
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();

    }

    public static void showPlayAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubitBtnStr("바로보기");
        builder.setCancelBtnStr("닫기");

        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();

    }


    /**
     * setCancelable(false) makes the back key ignore the dialog, so the user must press one of the
     * buttons to close it.
     */
    public static void showSettingAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubitBtnStr("설정");
        builder.setCancelBtnStr("닫기");

        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.setCancelable(false);
        builder.create().show();

    }
    /**
     * Same shape as showNetworkAlertMeg with a different submit label; the cancel button keeps its
     * layout text.
     */
    public static void showWifyAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubitBtnStr("설정");

        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();

    }
    /**
     * A null or empty buttonText falls back to the fixed default label; the wrapper calls the
     * listener with BUTTON_POSITIVE before dismissing, and builder.show() both creates and shows
     * the dialog it returns.
     */
    public static AlertDialog alert(Context context, String title, String content, String buttonText, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(TextUtils.isEmpty(buttonText) ? "확인" : buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        return builder.show();
    }

    /**
     * Only a submit button can appear; if listener is null too, BasicDialog hides the whole button
     * row and the dialog can be closed only with the back key.
     */
    public static void showAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubmitBtnClickListener(listener);
        builder.create().show();
    }

    /**
     * max goes to setLenth, where 0 means no limit and a positive value caps the number of
     * characters the input accepts.
     */
    public static void showAlertEditMeg(Context context, String title, String message, String hint, int max, BasicDialogInterface submitListener, final DialogInterface.OnClickListener cancelListener) {
        BasicEditDialog.Builder builder = new BasicEditDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setLenth(max);
        builder.setHint(hint);
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();
    }


    /**
     * Same replace-then-show sequence as the overload above, so the two can be used
     * interchangeably with dissmissLoadingDialog.
     */
    public static void showLoadingDialog(Context context) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog.Builder(context).create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void showAlertMeg(Context context, String title, String message, DialogInterface.OnClickListener submitListener, DialogInterface.OnClickListener cancelListener) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setSubmitBtnClickListener(submitListener);
        builder.setCancelBtnClickListener(cancelListener);
        builder.create().show();

    }

}
