// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore), which is not
// served. A small local document store: each document is one JSON file (Gson) under
// <filesDir>/firestore/<collection>/<document>.json, its sub-collections under
// <filesDir>/firestore/<collection>/<document>/. Reads and writes run in order on one background
// thread and return real Tasks, whose listeners run on the main thread as with the real SDK.
// Nothing goes over the network.
package com.google.firebase.firestore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    private static FirebaseFirestore instance;

    private final FirebaseApp app;
    private final File root;
    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firestore");
        thread.setDaemon(true);
        return thread;
    });
    // Whole numbers come back as Long, as from the real store. A server timestamp is stored as
    // the epoch milliseconds of the write.
    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapter(FieldValue.class, (JsonSerializer<FieldValue>)
                    (src, type, context) -> new JsonPrimitive(System.currentTimeMillis()))
            .create();

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
        Context context = app.getApplicationContext();
        this.root = new File(context.getFilesDir(), "firestore");
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, false));
    }

    /**
     * A collection path has an odd number of segments, a document path an even number; empty
     * segments and "." / ".." are not allowed, as in the real SDK.
     */
    static String checkPath(String path, boolean collection) {
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid path (" + path + ").");
            }
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. " + (collection ? "Collection" : "Document") + " references must have "
                    + (collection ? "an odd" : "an even") + " number of segments, but " + path
                    + " has " + segments.length);
        }
        return path;
    }

    <T> Task<T> run(Callable<T> job) {
        return Tasks.call(executor, job);
    }

    /** The document's fields, or null when there is no such document. */
    Map<String, Object> read(String documentPath) throws IOException {
        File file = new File(root, documentPath + ".json");
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, MAP_TYPE);
        }
    }

    /** Replaces the whole document with the given data (a Map or an object). */
    void write(String documentPath, Object data) throws IOException {
        File file = new File(root, documentPath + ".json");
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            gson.toJson(data, writer);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
