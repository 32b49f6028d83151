/*
 * Closes any number of streams in turn and skips nulls; a close that throws is logged as a warning
 * and the remaining streams are still closed.
 */
package com.hpplay.utils;

import java.io.Closeable;

public class StreamUtil {

    /** Closes each non-null stream, ignoring failures. */
    public static void closeQuietly(Closeable... streams) {
        for (Closeable c : streams) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception e) {
                LeLog.w("StreamUtil", e);
            }
        }
    }
}
