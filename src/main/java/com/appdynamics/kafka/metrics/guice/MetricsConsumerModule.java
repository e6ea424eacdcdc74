/*
 * Adds MetricPacketSubscriber to the shared Set<Managed> so it joins the managed services. Its
 * start() is what connects it to the metrics packet consumers.
 */
package com.appdynamics.kafka.metrics.guice;

import com.appdynamics.disc.lifecycle.Managed;
import com.appdynamics.kafka.metrics.MetricPacketSubscriber;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public class MetricsConsumerModule extends AbstractModule {
  @Override
  protected void configure() {

    Multibinder<Managed> lifeCycleServices = Multibinder.newSetBinder(binder(), Managed.class);
    lifeCycleServices.addBinding().to(MetricPacketSubscriber.class);
  }
}
