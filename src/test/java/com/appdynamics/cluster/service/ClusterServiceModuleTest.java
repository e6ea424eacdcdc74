package com.appdynamics.cluster.service;

import static org.testng.Assert.assertSame;

import com.appdynamics.cluster.pipeline.Feeder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import io.swagger.model.Event;

import org.testng.annotations.Test;

/**
 * The cluster agent's events are fed to one feeder, whose drain thread the module starts once,
 * whichever resource instance receives them.
 */
public class ClusterServiceModuleTest {

    @Test
    public void eventsResourcesShareOneFeeder() {
        Injector injector = Guice.createInjector(new ClusterServiceModule());
        Key<Feeder<Event>> feeder = Key.get(new TypeLiteral<Feeder<Event>>() {
        });
        Feeder<Event> first = injector.getInstance(feeder);
        assertSame(injector.getInstance(feeder), first);
        first.close();
    }
}
