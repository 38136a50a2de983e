package net.quadero.dietadash;

import android.app.NotificationChannel;

public final class AlertReceiverNotificationChannelHelper {
    public static void init() {
    }

    /**
     * Callers must be on API 26 or higher, where NotificationChannel exists.
     */
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
