// Stand-in for the Firebase Kotlin extensions entry point (com.google.firebase.ktx.Firebase,
// part of the Firebase SDK that needs Google Play services): an empty object that extension
// properties such as Firebase.messaging hang off.
package com.google.firebase.ktx

object Firebase
