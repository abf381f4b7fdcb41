// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): FirebaseFirestore, its
// settings, and collection and document references, with only the members the app calls. The
// documents live in memory in this process; the cards server's stand-in writes them as the real
// server would. A write from the app is pending until the store has told its listeners of it.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializer
import java.util.Date

class FirebaseFirestore private constructor() {
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings(true)

    private val documents = HashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** Completes once every write made so far has reached the listeners: they are told on the main looper, in order. */
    fun waitForPendingWrites(): Task<Void?> = Tasks.forResult(null)

    /** The document at path (collection/document), or null. */
    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { documents[path] }

    /**
     * Stores data (a map or an object with public properties, as Firestore maps them) and tells the
     * document's listeners: a write of the app's first as pending, then as acknowledged.
     */
    internal fun write(path: String, data: Any, fromApp: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val map = gson.fromJson(gson.toJsonTree(data), Map::class.java) as Map<String, Any?>
        synchronized(this) { documents[path] = map }
        if (fromApp) notify(path, true)
        notify(path, false)
    }

    internal fun addListener(path: String, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        synchronized(this) { listeners.getOrPut(path) { mutableListOf() } += listener }
        mainHandler.post { if (synchronized(this) { listeners[path]?.contains(listener) } == true) listener.onEvent(snapshot(path, false), null) }
        return ListenerRegistration { synchronized(this) { listeners[path]?.remove(listener) } }
    }

    private fun notify(path: String, pending: Boolean) {
        val snapshot = snapshot(path, pending)
        synchronized(this) { listeners[path]?.toList() }?.forEach { listener ->
            mainHandler.post { if (synchronized(this) { listeners[path]?.contains(listener) } == true) listener.onEvent(snapshot, null) }
        }
    }

    private fun snapshot(path: String, pending: Boolean) = DocumentSnapshot(DocumentReference(this, path), read(path), SnapshotMetadata(pending))

    companion object {
        private val instance = FirebaseFirestore()
        private val mainHandler: Handler
            get() = Handler(Looper.getMainLooper())

        /** Dates are kept as milliseconds, numbers as numbers, objects as maps. */
        internal val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(date.time) })
            .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong) })
            .create()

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
