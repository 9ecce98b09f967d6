// Stand-in for a type of the host runtime, which can't be had.
package com.e1c.g5rt.utils.common;

/**
 * A resource whose close throws no checked exception, for try-with-resources without catch.
 */
public interface Closeable extends AutoCloseable {

    @Override
    void close();
}
