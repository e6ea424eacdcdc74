package com.appdynamics.platform.services.pubsub;

import java.util.Set;

/**
 * In-process publish/subscribe. Publications are dispatched asynchronously to the subscribers whose
 * filter condition accepts them.
 */
public interface PubSubService {

    void publish(Topic topic, String... args);

    void subscribe(Topic topic, TopicFilterCondition condition, Subscriber subscriber);

    void subscribe(Set<Topic> topics, TopicFilterCondition condition, Subscriber subscriber);

    void unSubscribe(Topic topic, Subscriber subscriber);

    void unSubscribe(Set<Topic> topics, Subscriber subscriber);

    /**
     * Blocks until every publication made so far has been handled.
     */
    void waitForPendingDispatches() throws InterruptedException;
}
