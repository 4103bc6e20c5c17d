// Replacement for PictureSelector's LocalMedia (the served v3 needs newer AndroidX than the build links): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String realPath;

    public LocalMedia(String path, String realPath) {
        this.path = path;
        this.realPath = realPath;
    }

    /** The Uri the system picker returned, as text. */
    public String getPath() {
        return path;
    }

    /** The picked file's copy in the app's cache. */
    public String getRealPath() {
        return realPath;
    }
}
