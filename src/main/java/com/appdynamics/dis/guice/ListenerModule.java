/*
 * Registers three MetricPacketStreamListener implementations in one Guice set, so any class
 * injecting Set<MetricPacketStreamListener> receives the cache, entity-notification and
 * live-metric listeners together.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.metadata.CacheListener;
import com.appdynamics.dis.metadata.EntityNotificationListener;
import com.appdynamics.dis.metadata.LiveMetricListener;
import com.appdynamics.dis.metadata.MetricPacketStreamListener;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public class ListenerModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder<MetricPacketStreamListener> listenerBinder = Multibinder.newSetBinder(binder(), MetricPacketStreamListener.class);
        listenerBinder.addBinding().to(CacheListener.class);
        listenerBinder.addBinding().to(EntityNotificationListener.class);
        listenerBinder.addBinding().to(LiveMetricListener.class);
    }
}
