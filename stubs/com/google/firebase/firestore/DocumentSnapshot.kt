// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document's snapshot and
// its metadata, with only the members the app calls.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val reference: DocumentReference, val metadata: SnapshotMetadata)

class SnapshotMetadata internal constructor(private val pendingWrites: Boolean) {
    fun hasPendingWrites(): Boolean = pendingWrites
}
