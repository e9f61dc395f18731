/*
 * Builds and shows platform AlertDialogs from Util's companion, with button labels passed through
 * Util.localizeString. Every overload with fewer parameters forwards to showDialog_OK or
 * showDialog_OKCancel, so all dialogs share the same builder steps. Caller callbacks run only when
 * their button is tapped.
 */
package com.norralia.android.senelooks.utilities

import android.app.AlertDialog
import android.content.Context

fun Util.Companion.showDialog_OK(mContext: Context, title: String, message: String, OKAction: () -> Unit) {
    val mAlertDialog = AlertDialog.Builder(mContext)
    mAlertDialog.setTitle(title)
    mAlertDialog.setMessage(message)
    // The listener ignores the dialog and button index, and the dialog closes itself after
    // OKAction returns.
    mAlertDialog.setPositiveButton(Util.localizeString("OK")) { _, _ ->

        OKAction()

    }
    // show() does not block, so the caller's code keeps running while the dialog is open.
    mAlertDialog.create().show()
}
fun Util.Companion.showDialog_OKCancel(mContext: Context, title: String, message: String, OKAction: () -> Unit, CancelAction: () -> Unit) {
    val mAlertDialog = AlertDialog.Builder(mContext)
    mAlertDialog.setTitle(title)
    mAlertDialog.setMessage(message)
    mAlertDialog.setPositiveButton(Util.localizeString("OK")) { _, _ ->

        OKAction()

    }
    // A back press or an outside tap closes the dialog without calling CancelAction, because no
    // cancel listener is set.
    mAlertDialog.setNegativeButton(Util.localizeString("Cancel")) { _, _ ->

        CancelAction()
    }
    mAlertDialog.create().show()
}

// The forms the screens call. The localized context they pass is not needed: the button labels
// already follow the current language through localizeString.
fun Util.Companion.showDialogOKCancel(mContext: Context, con: Context?, title: String, message: String, onOK: () -> Unit, onCancel: () -> Unit) =
    showDialog_OKCancel(mContext, title, message, onOK, onCancel)

/**
 * The OK action does nothing, so the button only closes the dialog.
 */
fun Util.Companion.showDialogOK(mContext: Context, message: String) = showDialog_OK(mContext, "", message) {}

fun Util.Companion.showDialogOK(mContext: Context, con: Context?, message: String) = showDialogOK(mContext, message)

fun Util.Companion.displayErrorMessage(mContext: Context, message: String) = showDialogOK(mContext, message)

fun Util.Companion.displayErrorMessage(mContext: Context, con: Context?, message: String) = showDialogOK(mContext, message)
