/*
 * Adds helpers on Util's companion that hand a URL, SMS, phone call or email off to other apps
 * through implicit intents. Each builds an Intent from its arguments and starts it on the given
 * context; only the SMS helper first checks that some activity can handle it.
 */
package com.norralia.android.senelooks.utilities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat

fun Util.Companion.openWebPage(url: String, context: Context) {
    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    context.startActivity(intent)
}

fun Util.Companion.composeSmsMessage(context: Context, message: String, phoneNumber: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    // The smsto: scheme with the sms_body extra opens a new message already addressed and filled
    // in.
    intent.data = Uri.parse("smsto:$phoneNumber")
    intent.putExtra("sms_body", message)
    // At least one app needs to handle the intent
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    }
}

fun Util.Companion.makePhoneCalls(context: Context, phoneNumber: String) {
    // ACTION_CALL places the call directly, which needs the CALL_PHONE permission to be granted;
    // without it the dialer opens with the number.
    val action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
    val intent = Intent(action, Uri.parse("tel:$phoneNumber"))
    context.startActivity(intent)
}

fun Util.Companion.sendEmail(context: Context,
                             emailAddresses: Array<String>,
                             emailSubject: String = "") {
    val email = "vnd.android.cursor.dir/email"
    val ACTION_SEND = Intent.ACTION_SEND

    val intent = Intent(ACTION_SEND)
    intent.type = email

    intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses)
    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
    // The chooser lets the user pick a mail app each time. The subject defaults to empty, and the
    // addresses go in as the To list.
    context.startActivity(Intent.createChooser(intent, "Send email..."))
}
