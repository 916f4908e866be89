// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore), which is not
// served: a document of the local document store in FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return firestore.run(() -> new DocumentSnapshot(firestore.read(path)));
    }

    /**
     * Replaces the document's fields with the data (a Map or an object).
     */
    public Task<Void> set(Object data) {
        return firestore.run(() -> {
            firestore.write(path, data);
            return null;
        });
    }
}
