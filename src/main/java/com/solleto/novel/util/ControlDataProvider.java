package com.solleto.novel.util;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.PreferenceValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Site restrictions sent by the app's server: the Firestore document noRegist/url. forceUpdate
 * reads it (blocking, so not on the main thread); get answers at once from what was read last.
 * The registration list and the syosetu.org flag are kept in the preferences, so they hold from
 * the start of the next run, before the document is read again.
 */
public class ControlDataProvider {
    private static final String TAG = "ControlDataProvider";
    private static final String COLLECTION = "noRegist";
    private static final String DOCUMENT = "url";

    private static ControlDataProvider instance;
    private ControlData controlData;

    public static class ControlData {
        /** host suffixes that may not be registered */
        public List<String> url = new ArrayList<>();
        /** host suffixes that may not be listed */
        public List<String> listNgUrl = new ArrayList<>();
        /** host suffixes that may not be read */
        public List<String> readNgUrl = new ArrayList<>();
        /** syosetu.org may be registered by users who have its permission */
        public boolean hameln;
    }

    public static synchronized ControlDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ControlDataProvider();
        }
        return instance;
    }

    public synchronized ControlData get(Context context) {
        if (controlData == null) {
            PreferenceValues pv = PreferenceValues.getInstance(context);
            ControlData data = new ControlData();
            data.url = new ArrayList<>(pv.getNgUrlList());
            data.hameln = pv.getControlDataHameln();
            controlData = data;
        }
        return controlData;
    }

    /**
     * A failed read keeps the data held so far.
     */
    public void forceUpdate(Context context) {
        try {
            Map<String, Object> map = FirestoreLoader.load(context, COLLECTION, DOCUMENT);
            ControlData data = new ControlData();
            data.url = toList(map.get("url"));
            data.listNgUrl = toList(map.get("listNgUrl"));
            data.readNgUrl = toList(map.get("readNgUrl"));
            Object hameln = map.get("hameln");
            data.hameln = hameln instanceof Boolean ? (Boolean) hameln : get(context).hameln;

            PreferenceValues pv = PreferenceValues.getInstance(context);
            pv.setNgUrlList(new HashSet<>(data.url));
            pv.setControlDataHameln(data.hameln);
            synchronized (this) {
                controlData = data;
            }
            Log.d(TAG, "updated");
        } catch (Exception e) {
            Log.d(TAG, "update failed", e);
        }
    }

    private static List<String> toList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o != null) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }
}
