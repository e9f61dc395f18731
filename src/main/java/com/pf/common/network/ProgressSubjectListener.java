/*
 * Forwards each progress fraction to the Subject as a state tagged with the task's source; the
 * file stays null until ProgressSubjectCallback sends the last state.
 */
package com.pf.common.network;

import io.reactivex.subjects.Subject;

/**
 * Turns progress reports of a FileDownloadTask into progress states (no file yet).
 */
final class ProgressSubjectListener implements ProgressListener {
    private final Subject<FileDownloadTask.ProgressState> subject;
    private final FileDownloadTask task;

    ProgressSubjectListener(Subject<FileDownloadTask.ProgressState> subject, FileDownloadTask task) {
        this.subject = subject;
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {
        subject.onNext(new FileDownloadTask.ProgressState(task.getSource(), progress, null));
    }
}
