// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore), which is not
// served: the fields read from the local document store in FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    /** The field's value (whole numbers as Long), or null. */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }
}
