// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): the error a listener gets.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String) : Exception(message)
