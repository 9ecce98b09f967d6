// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.utils.dump;

import java.util.Map;

/**
 * Dumps the live threads.
 */
public final class ThreadDumpUtil {

    private ThreadDumpUtil() {
    }

    public static String threadDump() {
        StringBuilder dump = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            dump.append('"').append(entry.getKey().getName()).append("\"\n");
            for (StackTraceElement element : entry.getValue()) {
                dump.append("\tat ").append(element).append('\n');
            }
        }
        return dump.toString();
    }
}
