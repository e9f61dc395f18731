package com.pf.common.downloader;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Runs when every submitted task has settled: completes the submitter's future with the file when
 * all tasks succeeded, else with the first failure.
 */
final class SubmitterCallback implements FutureCallback<List<Object>> {

    private final MultiPartTaskManager.TaskSubmitter submitter;

    SubmitterCallback(MultiPartTaskManager.TaskSubmitter submitter) {
        this.submitter = submitter;
    }

    @Override
    public void onSuccess(List<Object> results) {
        File file = null;
        for (Task task : submitter.tasks) {
            try {
                file = task.get();
            } catch (ExecutionException e) {
                submitter.future.setException(e.getCause());
                return;
            } catch (Throwable t) {
                submitter.future.setException(t);
                return;
            }
        }
        submitter.future.set(file);
    }

    @Override
    public void onFailure(Throwable t) {
        submitter.future.setException(t);
    }
}
