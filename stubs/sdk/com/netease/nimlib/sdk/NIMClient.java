/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the IM client. Each service is one object made on first use; nothing goes over
 * the network.
 */
public final class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private static boolean notificationEnabled;
    private static StatusBarNotificationConfig statusBarNotificationConfig;

    private NIMClient() {
    }

    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    /** Kept only; the stand-in never receives anything to notify about. */
    public static void toggleNotification(boolean enabled) {
        notificationEnabled = enabled;
    }

    /** Kept only, like toggleNotification. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
