package com.pf.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The thread a callback runs on: ANY runs it on whichever thread completes the work, MAIN on the
 * main thread (directly when already there, else posted).
 */
public enum CallingThread implements Executor {
    ANY {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    },
    MAIN {
        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MainHandler.HANDLER.post(command);
            }
        }
    };

    private static final class MainHandler {
        static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }
}
