/*
 * Shares one process-wide AndroidDeferredManager, created when the class loads, so that every
 * caller of defer() schedules deferred work through the same instance.
 */
package com.mivivel.business.realtime.util;

import org.jdeferred.android.AndroidDeferredManager;

public class AdmUtils {
    public static final AndroidDeferredManager gDM = new AndroidDeferredManager();

    /**
     * 延迟处理消息的管理器
     */
    public static AndroidDeferredManager defer() {
        return gDM;
    }
}
