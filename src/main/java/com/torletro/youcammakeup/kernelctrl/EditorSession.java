package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSession;

/**
 * The still-photo editing session: the photo and face being edited, handed to the edit center.
 */
public final class EditorSession {

    private static final EditorSession INSTANCE = new EditorSession();

    @Nullable
    private BeautifierSession session;

    private EditorSession() {
    }

    public static EditorSession getInstance() {
        return INSTANCE;
    }

    /** Starts editing the face of the photo; any previous session ends. */
    public synchronized BeautifierSession start(@NonNull Bitmap image, @NonNull FaceRect face) {
        session = new BeautifierSession(image, face);
        BeautifierEditCenter.getInstance().setSession(session);
        return session;
    }

    @Nullable
    public synchronized BeautifierSession getSession() {
        return session;
    }

    /** Ends the given session if it is still the current one. */
    public synchronized void end(@Nullable BeautifierSession ended) {
        if (ended != null && ended == session) {
            release();
        }
    }

    /** Ends the session; the edit center no longer renders its photo. */
    public synchronized void release() {
        if (session != null && BeautifierEditCenter.getInstance().getSession() == session) {
            BeautifierEditCenter.getInstance().setSession(null);
        }
        session = null;
    }
}
