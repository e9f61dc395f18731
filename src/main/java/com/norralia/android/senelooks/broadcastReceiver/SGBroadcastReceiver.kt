/*
 * Receiver that prints each incoming intent's action to standard output, then runs the callback
 * given at construction, which may be reassigned later.
 */
package com.norralia.android.senelooks.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SGBroadcastReceiver(var action: () -> Unit = {}) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        print("--> SGBroadcastReceiver received: ${intent.action}")
        action()
    }

}
