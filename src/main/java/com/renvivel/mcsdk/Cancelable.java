package com.renvivel.mcsdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Returned by the requests that run in the background, so the caller can stop them. A canceled
 * request does not call its callback any more.
 */
@Keep
@KeepPublicClassMembers
public interface Cancelable {
    /** Stops the request. Calling it again, or after the request has finished, does nothing. */
    void cancel();
}
