/*
 * Binds PubSubService to DefaultPubSubService; its Singleton scope gives every injection one
 * shared dispatcher and subscription table.
 */
package com.appdynamics.platform.services.pubsub;

import com.google.inject.AbstractModule;

/**
 * Binds the in-process PubSubService.
 */
public class PubSubModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PubSubService.class).to(DefaultPubSubService.class);
    }
}
