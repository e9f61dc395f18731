package com.torletro.youcammakeup.jniproxy;

/**
 * STAND-IN for the native platform query of the engine library: reports whether the process runs
 * on a 64-bit ABI, from the JVM's data model property.
 */
public final class NativePlatform {

    private NativePlatform() {
    }

    public static boolean is64Bit() {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null) {
            return "64".equals(model);
        }
        String arch = System.getProperty("os.arch", "");
        return arch.contains("64");
    }
}
