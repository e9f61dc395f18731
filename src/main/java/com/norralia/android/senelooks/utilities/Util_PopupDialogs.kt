package com.norralia.android.senelooks.utilities

import android.app.AlertDialog
import android.content.Context

fun Util.Companion.showDialog_OK(mContext: Context, title: String, message: String, OKAction: () -> Unit) {
    val mAlertDialog = AlertDialog.Builder(mContext)
    mAlertDialog.setTitle(title)
    mAlertDialog.setMessage(message)
    // The label goes through localizeString, so it follows currentSelectedLanguage at build time.
    mAlertDialog.setPositiveButton(Util.localizeString("OK")) { _, _ ->

        OKAction()

    }
    mAlertDialog.create().show()
}
fun Util.Companion.showDialog_OKCancel(mContext: Context, title: String, message: String, OKAction: () -> Unit, CancelAction: () -> Unit) {
    val mAlertDialog = AlertDialog.Builder(mContext)
    mAlertDialog.setTitle(title)
    mAlertDialog.setMessage(message)
    mAlertDialog.setPositiveButton(Util.localizeString("OK")) { _, _ ->

        OKAction()

    }
    // Each button runs its own action, and the dialog dismisses after either press.
    mAlertDialog.setNegativeButton(Util.localizeString("Cancel")) { _, _ ->

        CancelAction()
    }
    mAlertDialog.create().show()
}
