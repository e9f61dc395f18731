package com.torletro.youcammakeup.jniproxy;

/**
 * STAND-IN for the native common JNI module of the make-up engine. Image regions (ImageROI) are
 * records of the UIVenusJNI stand-in; deleting one frees that record.
 */
public class CommonJNI {

    private CommonJNI() {
    }

    public static long new_UIImageROI() {
        return UIVenusJNI.allocate("ImageROI");
    }

    public static void delete_UIImageROI(long handle) {
        UIVenusJNI.free(handle);
    }
}
