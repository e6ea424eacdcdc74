/*
 * Adds the Kafka producer and consumer scheduler services to the shared Set<Managed>. Guice merges
 * that set with Managed entries contributed by other modules, such as MetricPacketSubscriber from
 * MetricsConsumerModule.
 */
package com.appdynamics.kafka.guice;

import com.appdynamics.disc.kafka.consumer.KafkaConsumersSchedulerService;
import com.appdynamics.disc.kafka.producer.KafkaProducersSchedulerService;
import com.appdynamics.disc.lifecycle.Managed;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public class KafkaLifeCycleBindings extends AbstractModule {
  @Override
  protected void configure() {
    // Life cycle bindings combined
    Multibinder<Managed> lifeCycleServices = Multibinder.newSetBinder(binder(), Managed.class);
    lifeCycleServices.addBinding().to(KafkaProducersSchedulerService.class);
    lifeCycleServices.addBinding().to(KafkaConsumersSchedulerService.class);
  }

}
