// Stand-in for the Firebase Cloud Messaging Kotlin extensions (needs Google Play services and
// Google's servers): Firebase.messaging returns the in-memory FirebaseMessaging stand-in.
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
