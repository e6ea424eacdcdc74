package com.appdynamics.platform.identityaccess.lifecycle;

import com.appdynamics.platform.services.pubsub.Subscriber;
import com.appdynamics.platform.services.pubsub.Topic;
import com.appdynamics.platform.services.pubsub.TopicFilterCondition;

import java.util.Map;
import java.util.Set;

/**
 * Supplies the topics, each with its filter conditions, and builds the subscriber that passes
 * their events to a RbacEntityLifecycleHandler.
 */
public interface RbacEntityLifecycleSubscriberConfig {

  /**
   * Get the topics where the consumer wants to subscribe to, carrying all the dirty entity info.
   *
   * @return map, the key is the topic and the value is set of filter conditions
   */
  Map<Topic, Set<TopicFilterCondition>> getSubscribeTopics();


  /**
   * Create a subscriber for the subscribed topics, delivering events to the callback.
   *
   * @param handler handler
   * @return subscriber
   */
  Subscriber createSubscriber(RbacEntityLifecycleHandler handler);

}
