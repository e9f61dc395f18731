/*
 * Lazily holds one NetworkTaskManager and one SdkInitHandler with the holder-class idiom, so each
 * is built on first use. Building the task manager first builds the init handler and passes it in.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.NetworkTaskManager;

public final class NetworkSingletons {

    public static NetworkTaskManager getTaskManager() {
        return TaskManagerHolder.INSTANCE;
    }

    public static SdkInitHandler getInitHandler() {
        return InitHandlerHolder.INSTANCE;
    }

    private static final class TaskManagerHolder {
        /**
         * Class initialization of this holder calls getInitHandler, so the init handler exists
         * before the task manager.
         */
        static final NetworkTaskManager INSTANCE = new NetworkTaskManager(getInitHandler());
    }

    private static final class InitHandlerHolder {
        static final SdkInitHandler INSTANCE = new SdkInitHandler();
    }
}
