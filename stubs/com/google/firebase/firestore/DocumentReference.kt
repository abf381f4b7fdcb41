// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document's reference,
// with only the members the app calls, reading and writing the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(val firestore: FirebaseFirestore, val path: String) {
    /** The listener gets the document as it is now, then again at every write, on the main looper. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = firestore.addListener(path, listener)

    fun set(data: Any): Task<Void?> {
        firestore.write(path, data, true)
        return firestore.waitForPendingWrites()
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
