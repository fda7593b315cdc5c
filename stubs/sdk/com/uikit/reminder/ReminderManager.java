/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.reminder;

import java.util.ArrayList;
import java.util.List;

/** Hands changed unread counts to the registered callbacks. */
public final class ReminderManager {

    /** Id of the reminder for unread system messages (friend requests). */
    private static final int SYSTEM_MESSAGE_ID = 1;

    private static final ReminderManager instance = new ReminderManager();

    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<UnreadNumChangedCallback>();

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }

    private ReminderManager() {
    }

    public static ReminderManager getInstance() {
        return instance;
    }

    public synchronized void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void updateSystemMessageUnreadCount(int unread) {
        List<UnreadNumChangedCallback> current;
        synchronized (this) {
            current = new ArrayList<UnreadNumChangedCallback>(callbacks);
        }
        ReminderItem item = new ReminderItem(SYSTEM_MESSAGE_ID, unread);
        for (UnreadNumChangedCallback callback : current) {
            callback.onUnreadNumChanged(item);
        }
    }
}
