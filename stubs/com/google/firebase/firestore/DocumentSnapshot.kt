// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document's snapshot and
// its metadata, with only the members the app calls.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val reference: DocumentReference, val data: Map<String, Any?>?, val metadata: SnapshotMetadata) {
    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String): String? = get(field) as String?

    fun getLong(field: String): Long? = (get(field) as Number?)?.toLong()

    /** The document as an object of valueType, mapped as Firestore maps public properties. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { FirebaseFirestore.gson.fromJson(FirebaseFirestore.gson.toJsonTree(it), valueType) }
}

class SnapshotMetadata internal constructor(private val pendingWrites: Boolean) {
    fun hasPendingWrites(): Boolean = pendingWrites
}
