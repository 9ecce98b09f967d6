// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.utils.common;

/**
 * Argument checks that throw {@link IllegalArgumentException}.
 */
public final class G5Preconditions {

    private G5Preconditions() {
    }

    public static <T> T checkArgumentNotNull(T argument) {
        if (argument == null) {
            throw new IllegalArgumentException("argument is null");
        }
        return argument;
    }

    public static void checkIsNotNullOrEmpty(String argument) {
        if (argument == null || argument.isEmpty()) {
            throw new IllegalArgumentException("argument is null or empty");
        }
    }
}
