/*
 * Guice bindings for liveness tracking: the anchor metric loader as a singleton, and the tracker
 * interface to its implementation.
 */
package com.appdynamics.entity.liveness.impl;

import com.appdynamics.entity.liveness.ControllerEntityAnchorMetricLoader;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the entity liveness tracking.
 */
public class EntityLivenessModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ControllerEntityAnchorMetricLoader.class).in(Singleton.class);
        // The implementation is annotated as a singleton, so every injection of the interface
        // shares one tracker and its state.
        bind(EntityLivenessTracker.class).to(EntityLivenessTrackerImpl.class);
    }
}
