/*
 * Runnable that holds an android.util.Pair and, when run, passes it to
 * IdSystemDataHelper.access$2600.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.util.Pair;

final class PairRunnable implements Runnable {
    private final Pair pair;

    private PairRunnable(Pair pair) {
        this.pair = pair;
    }

    public static Runnable create(Pair pair) {
        return new PairRunnable(pair);
    }

    @Override
    public void run() {
        IdSystemDataHelper.access$2600(pair);
    }
}
