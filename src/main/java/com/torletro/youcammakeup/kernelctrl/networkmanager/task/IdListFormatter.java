/*
 * Gives the same comma-joined id string as IdListJoiner.join, because it passes its input straight
 * on.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import java.util.Collection;

/**
 * Same as IdListJoiner.join.
 */
public final class IdListFormatter {

    private IdListFormatter() {
    }

    public static String format(Collection<?> ids) {
        return IdListJoiner.join(ids);
    }
}
