/*
 * Detects root by checking whether a file named su exists in any of a fixed list of binary
 * directories.
 */
package com.hpplay.mirr.root;

import java.io.File;

public class RootUtils {
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/"};

    /** A su binary is installed. */
    public static boolean isRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }
}
