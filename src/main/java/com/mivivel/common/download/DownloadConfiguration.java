/*
 * Plain mutable settings for an in-app download: the notification ID, whether progress is shown in
 * a notification, whether the install page opens afterwards, an optional notification channel, a
 * toast flag and listeners. The listener list starts empty.
 */
package com.mivivel.common.download;

import android.app.NotificationChannel;

import java.util.ArrayList;
import java.util.List;

public class DownloadConfiguration {
    public int notifyId = 1011;

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * 设置是否显示下载进度通知栏
     * 默认显示
     */
    public boolean showNotification = true;

    /**
     * 设置是否跳转安装页
     * 默认跳转
     */
    public boolean jumpInstallPage = true;

    /**
     * 安卓8.0及更高 顶部通知渠道
     * 默认 null
     */
    public NotificationChannel notificationChannel;

    /**
     * Null unless a channel has been assigned to the field.
     */
    public NotificationChannel getNotificationChannel() {
        return notificationChannel;
    }

    public boolean showBgdToast = true;

    /**
     * 下载监听
     */
    public List<OnDownloadListener> onDownloadListeners = new ArrayList<>();


}
