/*
 * Rethrows any throwable, checked or not, without declaring it. The cast to a type variable that
 * the compiler binds to RuntimeException is erased, so no cast happens at run time.
 */
package com.torletro.uma.internal;

public final class SneakyThrow {
    public static RuntimeException propagate(Throwable throwable) {
        // Always throws, so callers can write throw propagate(e) and the compiler sees that branch
        // end.
        throwUnchecked(throwable);
        // Can't actually get here.
        return null;
    }

    public static void throwUnchecked(Throwable throwable) {
        SneakyThrow.<RuntimeException>throwSneaky(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwSneaky(Throwable t) throws T {
        throw (T) t;
    }
}
