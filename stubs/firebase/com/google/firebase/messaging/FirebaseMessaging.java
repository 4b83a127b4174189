// Stand-in for Firebase Cloud Messaging's topic registry (not served here): keeps the set of
// topics this device is subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new TreeSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed now, as the messaging host would deliver to them. */
    public Set<String> getSubscribedTopics() {
        // Firebase offers no such list; here a copy of the local set.
        return new TreeSet<>(topics);
    }
}
