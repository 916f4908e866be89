// Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore), which is not served.
// serverTimestamp() is a marker that the local store in FirebaseFirestore replaces with the time of
// the write (epoch milliseconds).
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
