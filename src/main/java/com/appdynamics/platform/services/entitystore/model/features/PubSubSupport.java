package com.appdynamics.platform.services.entitystore.model.features;

/**
 * Marker interface for domain objects that can be published to pub/sub recipients.
 */
public interface PubSubSupport {
}
