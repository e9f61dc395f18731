package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * One still-photo style task: what the caller asked for (an id and whether to render) and, once
 * the task ran, the rendered photo.
 */
public final class BeautifierTaskInfo {
    private final long taskId;
    private final boolean renderResult;
    @Nullable
    private volatile Bitmap result;
    private volatile boolean done;

    public BeautifierTaskInfo(long taskId, boolean renderResult) {
        this.taskId = taskId;
        this.renderResult = renderResult;
    }

    public long getTaskId() {
        return taskId;
    }

    public boolean isRenderResult() {
        return renderResult;
    }

    @Nullable
    public Bitmap getResult() {
        return result;
    }

    void setResult(@Nullable Bitmap result) {
        this.result = result;
    }

    public boolean isDone() {
        return done;
    }

    void setDone() {
        done = true;
    }
}
