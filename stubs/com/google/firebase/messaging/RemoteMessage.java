// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which is not
// served. Made from the message Bundle as the platform delivers it: the data payload is every
// string entry except the reserved ones ("google.*", "gcm.*", "from", "message_type",
// "collapse_key"); the notification payload is read from "gcm.n.*" (or "gcm.notification.*").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        if (notification == null) {
            String title = param(bundle, "title");
            String body = param(bundle, "body");
            if ("1".equals(param(bundle, "e")) || title != null || body != null) {
                notification = new Notification(title, body);
            }
        }
        return notification;
    }

    private static String param(Bundle bundle, String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
