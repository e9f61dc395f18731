/*
 * Runnable that reports one event to UMA. It logs a simple event when the event has no parameters,
 * and otherwise logs it with its parameters and version. It flushes right away when instant
 * reporting is enabled in the test config.
 */
package com.torletro.youcammakeup.clflurry;

import com.torletro.uma.UMA;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.pf.common.utility.Log;

final class ReportTask implements Runnable {
    final CLFlurryEvent event;

    ReportTask(CLFlurryEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        // Null comes from `setParams` when every value was null, or when a subclass never set any
        // parameters.
        if (event.getParams() == null) {
            Log.d("CLFlurryAgentHelper", "Parameters is null");
            UMA.logSimpleEvent(event.getName());
        } else {
            UMA.logEvent(event.getName(), event.getParams(), event.getVersion());
        }

        // Sends events now
        if (TestConfigHelper.getInstance().isInstantReportEnabled()) {
            UMA.flush();
        }
    }
}
