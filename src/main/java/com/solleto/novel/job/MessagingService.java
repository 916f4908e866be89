/*
 * Handles Firebase Cloud Messaging pushes by gathering an optional url from the data payload and
 * the title and body from the notification payload into an ImportantMsg. Only a message with a
 * notification payload shows a notification, saves the notice as JSON in preferences and raises
 * both static flags. A message with only a data payload shows and saves nothing.
 */
package com.solleto.novel.job;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.StringUtil;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";
    /**
     * Process-wide flags that are set true on each notification message, for other code to read
     * and reset.
     */
    public static boolean needToShowImportantInfo = false;
    public static boolean needCheckImportantInfo = true;

    public MessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ImportantMsg msg = new ImportantMsg();
        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The url is kept only when it is non-empty, so an absent or empty value leaves
            // msg.url null.
            String linkUrl = remoteMessage.getData().get("url");
            if (StringUtil.isNotEmpty(linkUrl)) {
                msg.url = linkUrl;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The id is derived from the current date and time, so separate notices normally get
            // separate notifications instead of replacing one another.
            int notifyId = StringUtil.getDateStringExtraDHMSAsInt();
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            msg.title = title;
            msg.body = body;
            NotificationHelper.notifyImportant(this, notifyId, title, body);
            // The notice is kept for the novel list, which shows it; the readers point there.
            PreferenceValues.getInstance(this).setImportantMsg(ImportantMsg.toJson(msg));
            needToShowImportantInfo = true;
            needCheckImportantInfo = true;
        }
    }

    /**
     * Stored and restored through Gson; a field absent from the message stays null after fromJson.
     */
    public static class ImportantMsg {
        public String title;
        public String body;
        public String url;

        public static ImportantMsg fromJson(String json) {
            Gson gson = new Gson();
            ImportantMsg info = gson.fromJson(json, ImportantMsg.class);
            return info;
        }

        public static String toJson(ImportantMsg msg) {
            Gson gson = new Gson();
            return gson.toJson(msg);
        }
    }
}
