/*
 * Fetches one Firestore document as a field map by blocking the calling thread on the asynchronous
 * get task. load builds the document reference, loadOnce waits for it through
 * getDocumentSynchronously and turns a missing document into an exception, and only a timeout
 * earns one more attempt. Checked exceptions from the task or the wait escape undeclared through
 * sneakyThrow.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solleto.novel.WebNovelApplication;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FirestoreLoader {
    private static final String TAG = FirestoreLoader.class.getSimpleName();

    /**
     * Each attempt waits at most 15 seconds, so load can block for about 30 seconds in all.
     */
    private static final int TIMEOUT_SEC = 15;

    /**
     * Call this off the main thread: the listeners are added without an executor, so they run on
     * the main thread and cannot fire while that thread waits on the latch.
     */
    private static DocumentSnapshot getDocumentSynchronously(DocumentReference documentReference, int timeoutSec) {
        try {
            // FirestoreのAPIを同期的に叩く
            final DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
            // One-element arrays let the lambdas pass the result or error back, because captured
            // locals must be effectively final.
            final Exception[] exception = new Exception[1];
            CountDownLatch countDownLatch = new CountDownLatch(1);
            documentReference.get()
                    .addOnCompleteListener(result -> {
                        if (result.isSuccessful()) {
                            snapshot[0] = result.getResult();
                        } else {
                            exception[0] = result.getException();
                        }
                        // A failed task fires both listeners, so the latch may be counted down
                        // twice; the second call has no effect on a latch of one.
                        countDownLatch.countDown();
                    })
                    .addOnFailureListener(e -> {
                        exception[0] = e;
                        countDownLatch.countDown();
                    });
            // 指定したタイムアウトに達した場合、例外を投げて処理を終了する
            if (!countDownLatch.await(timeoutSec, TimeUnit.SECONDS)) {
                throw new TimeoutException("Timeout " + timeoutSec);
            }
            // FirestoreのAPI実行中に例外が発生した場合、その例外を投げて処理を終了する
            if (exception[0] != null) {
                throw exception[0];
            }
            // 処理が正常に終了した場合、FirestoreのAPIの戻り値を返す
            return snapshot[0];
        } catch (Throwable t) {
            // チェック例外をラップせずにそのまま投げ直す
            throw sneakyThrow(t);
        }
    }

    public static Map<String, Object> load(Context context, String collectionPath, String documentId) {
        FirebaseFirestore firestore = WebNovelApplication.getFirestore(context);
        final DocumentReference docRef = firestore
                .collection(collectionPath)
                .document(documentId);

        try {
            return loadOnce(docRef);
        } catch (Exception e) {
            // The instanceof test works because sneakyThrow rethrows the original TimeoutException
            // unwrapped. A second timeout, or any other error including a missing document, goes
            // to the caller.
            if (e instanceof TimeoutException) {
                // リトライ
                return loadOnce(docRef);
            }
            // Rethrowing the caught Exception needs no throws clause, because the try block
            // declares no checked exceptions.
            throw e;
        }
    }

    private static Map<String, Object> loadOnce(DocumentReference docRef) {
        DocumentSnapshot document = getDocumentSynchronously(docRef, TIMEOUT_SEC);
        if (document.exists()) {
            Log.d(TAG, "successful get no regist url.");
            return document.getData();
        } else {
            final String exceptionMessage = "No such document";
            Log.d(TAG, exceptionMessage);
            throw sneakyThrow(new Exception(exceptionMessage));
        }
    }

    // チェック例外を宣言せずに投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts any
        // Throwable. The declared return type lets callers write throw sneakyThrow(...) and end
        // the method there.
        throw (T) throwable;
    }
}
