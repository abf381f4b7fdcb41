// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document's reference,
// with only the members the app calls. Reads and writes come with the online issue.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(val firestore: FirebaseFirestore, val path: String) {
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        TODO("online")
    }

    fun set(data: Any): Task<Void?> {
        TODO("online")
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
