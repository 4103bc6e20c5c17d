// Replacement for OkGo's Progress (library not served): how much of a download has arrived.
package com.lzy.okgo.model;

public class Progress {
    /** Bytes written so far. */
    public long currentSize;
    /** Length the server announced, or -1 when it gave none. */
    public long totalSize = -1;
    /** currentSize / totalSize, 0 while the length is unknown. */
    public float fraction;
}
