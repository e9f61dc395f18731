/*
 * Completes a progress Subject from the download's file future. Success adds a last state at 1.0
 * that carries the file and completes the stream; failure forwards the error as the stream's end.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

import io.reactivex.subjects.Subject;

import java.io.File;

/**
 * Ends the progress states of a FileDownloadTask: a final state carrying the file, then
 * completion; or the error.
 */
final class ProgressSubjectCallback implements FutureCallback<File> {
    private final Subject<FileDownloadTask.ProgressState> subject;
    private final FileDownloadTask task;
    private final SettableFuture<File> future;

    ProgressSubjectCallback(Subject<FileDownloadTask.ProgressState> subject, FileDownloadTask task, SettableFuture<File> future) {
        this.subject = subject;
        this.task = task;
        this.future = future;
    }

    @Override
    public void onSuccess(File file) {
        // Earlier states from ProgressSubjectListener carry no file; this one, with the file, is
        // the last before completion.
        subject.onNext(new FileDownloadTask.ProgressState(task.getSource(), 1.0, file));
        subject.onComplete();
    }

    @Override
    public void onFailure(Throwable t) {
        subject.onError(t);
    }
}
