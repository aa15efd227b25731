// Stand-in for Realm Java's Kotlin extensions (io.realm.kotlin): oneOf, the Kotlin name for
// RealmQuery.in on the in-memory store.
package io.realm.kotlin

import io.realm.RealmQuery

fun <T> RealmQuery<T>.oneOf(propertyName: String, value: Array<Int>): RealmQuery<T> =
    this.`in`(propertyName, value)
