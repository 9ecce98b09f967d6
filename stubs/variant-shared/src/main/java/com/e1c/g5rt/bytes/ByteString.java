// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.bytes;

/**
 * An immutable sequence of bytes.
 */
public final class ByteString {

    private final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
