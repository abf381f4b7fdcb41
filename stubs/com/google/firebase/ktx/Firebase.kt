// Stand-in for Firebase common KTX (com.google.firebase.ktx.Firebase): the receiver of the
// Firebase.<service> entry points.
package com.google.firebase.ktx

object Firebase
