/*
 * Guice module that wires the event path: REST resources hand events to a singleton Feeder, which
 * drains them on a scheduled executor into a singleton Pipeline built from the named stage list.
 * It also binds the feeder's queue limit and the cluster support implementation, and exposes the
 * two resource classes through getResourceClasses.
 */
package com.appdynamics.cluster.service;

import com.appdynamics.cluster.configuration.MaxFeederQueueSizeProvider;
import com.appdynamics.cluster.pipeline.Feeder;
import com.appdynamics.cluster.pipeline.MaxFeederQueueSize;
import com.appdynamics.cluster.pipeline.Pipeline;
import com.appdynamics.cluster.pipeline.QueueItem;
import com.appdynamics.cluster.pipeline.Stage;
import com.appdynamics.cluster.pipeline.StageListProvider;
import com.appdynamics.cluster.rest.impl.EventsResource;
import com.appdynamics.cluster.rest.impl.RegistrationResource;
import com.appdynamics.cluster.support.DefaultClusterSupport;
import com.appdynamics.cluster.support.IClusterSupport;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import io.swagger.model.Event;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ClusterServiceModule extends AbstractModule {
    private static final int SCHEDULED_POOL_SIZE = 1;

    private final Set<Class> resourceClasses = ImmutableSet.of(
            EventsResource.class,
            RegistrationResource.class);

    @Override
    protected void configure() {
        // One pipeline and one feeder of the events (EventsResource's Feeder<Event>), whose drain runs for
        // the life of the injector, serve every request.
        bind(Pipeline.class).in(Singleton.class);
        bind(new TypeLiteral<Feeder<Event>>() {
        }).in(Singleton.class);
        // Unscoped, so Guice builds a new DefaultClusterSupport for each injection point.
        bind(IClusterSupport.class).to(DefaultClusterSupport.class);
        // Feeder receives this as a Provider and calls get on every feed, so the limit is read
        // again each time.
        bind(Integer.class).annotatedWith(MaxFeederQueueSize.class).toProvider(MaxFeederQueueSizeProvider.class);
        // Pipeline's constructor asks for this list through javax.inject.Named, which Guice treats
        // the same as Names.named.
        bind(new TypeLiteral<List<Stage>>() {
        }).annotatedWith(Names.named("StageList")).toProvider(StageListProvider.class);
    }

    @Provides
    PriorityQueue<QueueItem<Event>> providePriorityQueue() {
        return new PriorityQueue<>();
    }

    @Provides
    @Inject
    ScheduledExecutorService providesScheduledExceutor() {
        return Executors.newScheduledThreadPool(SCHEDULED_POOL_SIZE);
    }

    public Set<Class> getResourceClasses() {
        return resourceClasses;
    }
}
