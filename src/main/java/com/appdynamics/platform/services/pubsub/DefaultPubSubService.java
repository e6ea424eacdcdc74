/*
 * Keeps subscriptions per topic and hands each publication to a single dispatcher thread taken
 * from the ExecutorRegistry, which calls, one after another, the topic's subscribers whose
 * condition matches the arguments. publish returns without waiting. waitForPendingDispatches
 * blocks on the future of the latest publication; on a one-thread first-in first-out executor that
 * task finishes after all earlier ones. A subscriber that throws a RuntimeException is logged and
 * the others still run.
 */
package com.appdynamics.platform.services.pubsub;

import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PubSubService dispatching on one thread, so subscribers see the publications in publishing
 * order.
 */
@Singleton
public class DefaultPubSubService implements PubSubService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultPubSubService.class);

    /**
     * Registry name of the dispatcher. A pool registered earlier under this name is reused with
     * its own settings.
     */
    static final String EXECUTOR_NAME = "pubsub-dispatcher";

    /**
     * Subscription has no equals or hashCode, so the set keeps each subscribe call as its own
     * entry: a subscriber subscribed twice handles each matching publication twice.
     */
    private static final class Subscription {
        private final Subscriber subscriber;
        private final TopicFilterCondition condition;

        private Subscription(Subscriber subscriber, TopicFilterCondition condition) {
            this.subscriber = subscriber;
            this.condition = condition;
        }
    }

    private final Map<Topic, Set<Subscription>> subscriptions = new ConcurrentHashMap<>();
    private final ExecutorService dispatcher;
    /**
     * Volatile so that waitForPendingDispatches, called on another thread, reads the latest future
     * that publish wrote.
     */
    private volatile Future<?> lastDispatch;

    @Inject
    public DefaultPubSubService(ExecutorRegistry executorRegistry) {
        // The executor is taken from the supplier once and kept for the life of this service.
        this.dispatcher = executorRegistry.registerExecutorIfAbsent(EXECUTOR_NAME, ExecutorConfig.singleThreadedExecutor()).get();
    }

    @Override
    public void publish(final Topic topic, final String... args) {
        final Set<Subscription> current = subscriptions.get(topic);
        // With no subscriber nothing is submitted, and lastDispatch keeps the future of the
        // previous publication.
        if (current == null || current.isEmpty()) {
            return;
        }
        lastDispatch = dispatcher.submit(() -> {
            // The set is read when the task runs, not when publish is called: CopyOnWriteArraySet
            // iterates a snapshot taken at that moment, so subscribe or unSubscribe calls made
            // before the task starts are seen, and later ones are not.
            for (Subscription subscription : current) {
                if (!subscription.condition.matches(args)) {
                    continue;
                }
                try {
                    subscription.subscriber.handle(topic, args);
                } catch (RuntimeException e) {
                    logger.warn("Subscriber {} failed to handle {}", subscription.subscriber.getDisplayName(), topic, e);
                }
            }
        });
    }

    @Override
    public void subscribe(Topic topic, TopicFilterCondition condition, Subscriber subscriber) {
        // computeIfAbsent creates the topic's set atomically, so concurrent first subscriptions to
        // a topic share one set.
        subscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArraySet<>()).add(new Subscription(subscriber, condition));
    }

    @Override
    public void subscribe(Set<Topic> topics, TopicFilterCondition condition, Subscriber subscriber) {
        for (Topic topic : topics) {
            subscribe(topic, condition, subscriber);
        }
    }

    @Override
    public void unSubscribe(Topic topic, Subscriber subscriber) {
        Set<Subscription> current = subscriptions.get(topic);
        if (current != null) {
            // Removes every entry of this subscriber on the topic, compared by reference and
            // whatever its condition. An emptied set stays in the map.
            current.removeIf(s -> s.subscriber == subscriber);
        }
    }

    @Override
    public void unSubscribe(Set<Topic> topics, Subscriber subscriber) {
        for (Topic topic : topics) {
            unSubscribe(topic, subscriber);
        }
    }

    @Override
    public void waitForPendingDispatches() throws InterruptedException {
        Future<?> last = lastDispatch;
        if (last == null) {
            return;
        }
        try {
            last.get();
        } catch (ExecutionException e) {
            // A failed task is logged, not rethrown, so only interruption reaches the caller.
            logger.warn("Dispatch failed", e.getCause());
        }
    }
}
