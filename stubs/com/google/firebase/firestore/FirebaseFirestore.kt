// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): FirebaseFirestore, its
// settings, and collection and document references, with only the members the app calls. The
// in-memory document store behind them comes with the online issue.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class FirebaseFirestore private constructor() {
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings(true)

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun waitForPendingWrites(): Task<Void?> {
        TODO("online")
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class FirebaseFirestoreSettings internal constructor(val isPersistenceEnabled: Boolean) {
    class Builder {
        var isPersistenceEnabled: Boolean = true

        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings(isPersistenceEnabled)
    }
}

class CollectionReference internal constructor(val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}
