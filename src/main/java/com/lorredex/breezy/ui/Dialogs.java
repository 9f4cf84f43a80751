/*
 * Static factories that build, but do not show, AppCompat alert dialogs: a titled list of items, a
 * confirm dialog with a Cancel button, and a notice with one OK button. Callers must call show on
 * the returned dialog.
 */
package com.lorredex.breezy.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class Dialogs {
    public static AlertDialog newListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onClickListener) {
        // Leaves the cancel listener unset.
        return newListDialog(context, title, items, onClickListener, null);
    }
    public static AlertDialog newListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setItems(items, onClickListener);
        // With no cancel listener, Back or a tap outside the dialog still cancels it, with no
        // callback.
        if (onCancelListener != null) builder.setOnCancelListener(onCancelListener);
        return builder.create();
    }

    public static AlertDialog newConfirmDialog(Context context, int titleId, String message, int confirmId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // -1 as titleId means no title; any other value must be a string resource id.
        if (titleId != -1) builder.setTitle(titleId);
        // Cancel only dismisses. The listener fires only for the confirm button, with which set to
        // BUTTON_POSITIVE.
        builder.setMessage(message).setPositiveButton(confirmId, listener).setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public static AlertDialog newNotifyDialog(Context context, int titleId, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId != -1) builder.setTitle(titleId);
        // A null listener is allowed, and OK then just dismisses the dialog.
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener);
        return builder.create();
    }
}
