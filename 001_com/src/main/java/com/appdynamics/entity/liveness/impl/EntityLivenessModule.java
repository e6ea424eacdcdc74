package com.appdynamics.entity.liveness.impl;

import com.appdynamics.entity.liveness.ControllerEntityAnchorMetricLoader;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the entity liveness tracking.
 */
public class EntityLivenessModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ControllerEntityAnchorMetricLoader.class).in(Singleton.class);
        // EntityLivenessTracker: no implementation in this tree yet, so not bound here.
    }
}
