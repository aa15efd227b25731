// Stand-in for Firebase Cloud Messaging (needs Google Play services and Google's servers):
// keeps the set of subscribed topics in memory for the process; every call completes at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    /** When set (by a test), every call fails with it, as when the service can't be reached. */
    public Exception failure;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (failure != null) return new Task<>(failure);
        topics.add(topic);
        return new Task<>(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (failure != null) return new Task<>(failure);
        topics.remove(topic);
        return new Task<>(null);
    }

    /** The live set of topics currently subscribed in this process (for tests). */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
