/*
 * Exposes one method, release, which takes no arguments and returns nothing.
 */
package com.mivivel.common.download;

public class HttpDownloadManager {

    public void release() {
        throw null;
    }
}
