/*
 * Wires the Kafka connector's Guice interfaces to concrete classes and fills four set bindings
 * that other components receive as injected Sets: snapshot summary listeners, Kafka producer
 * specs, Kafka consumer specs and metric packet consumers. Multibinder contributions for the same
 * element type merge across modules, so other modules can add to these sets as well. Nothing here
 * is called directly. Guice runs configure() while building the injector, and a binding that
 * cannot be resolved makes injector creation fail.
 */
package com.appdynamics.kafka.guice;

import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.disc.kafka.config.KafkaConfigurationView;
import com.appdynamics.disc.kafka.producer.KafkaProducersSchedulerService;
import com.appdynamics.disc.kafka.spec.KafkaConnector;
import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;
import com.appdynamics.disc.kafka.spec.KafkaProducerSpec;
import com.appdynamics.events.dis.ControllerDataSink;
import com.appdynamics.kafka.config.KafkaConfigurationDao;
import com.appdynamics.kafka.consumer.EventsKafkaConsumerSpec;
import com.appdynamics.kafka.consumer.MetricsKafkaConsumerSpecPrimary;
import com.appdynamics.kafka.consumer.MetricsKafkaConsumerSpecSecondary;
import com.appdynamics.kafka.consumer.SnapshotsKafkaConsumerSpec;
import com.appdynamics.kafka.metrics.MetricPacketConsumer;
import com.appdynamics.kafka.producer.EventsKafkaProducerSpec;
import com.appdynamics.kafka.producer.MetadataKafkaProducerSpec;
import com.appdynamics.snapshots.dis.ControllerSnapshotsDataSink;
import com.appdynamics.snapshots.dis.RequestSegmentDataListener;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.beans.agent.db.MachineSnapshotMemoryDataStoreListener;
import com.fenvetra.ee.controller.beans.agent.db.ProcSnapMemoryDataStoreListener;
import com.fenvetra.ee.controller.beans.agent.db.RequestMemoryDataStoreListener;
import com.fenvetra.ee.controller.beans.agent.request.processsnapshot.ProcessSnapshotRequestEntityListener;
import com.fenvetra.ee.controller.beans.dbmon.SnapshotQueryMeasurementCollector;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeRequestSegmentDataMonitor;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationDiagnosticDataCache;

public class KafkaConnectorModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(KafkaConfigurationView.class).to(KafkaConfigurationDao.class);

    // disc-kafka binding
    bind(KafkaConnector.class).to(KafkaProducersSchedulerService.class);

    // dis binding
    bind(DataSink.class).to(ControllerDataSink.class);

    // dis-snapshots binding
    bind(com.appdynamics.dis.snapshots.store.DataSink.class).to(ControllerSnapshotsDataSink.class);

    // snapshot listeners
    Multibinder<SnapshotSummaryListener> snapshotListenerBinder = Multibinder.newSetBinder(binder(), SnapshotSummaryListener.class);
    // Each addBinding adds one class to the injected Set<SnapshotSummaryListener>. Guice keeps the
    // set's iteration order equal to binding order, so code that walks the set meets these
    // listeners in the sequence written here.
    snapshotListenerBinder.addBinding().to(DevModeRequestSegmentDataMonitor.class);
    snapshotListenerBinder.addBinding().to(ApplicationDiagnosticDataCache.class);
    snapshotListenerBinder.addBinding().to(RequestMemoryDataStoreListener.class);
    snapshotListenerBinder.addBinding().to(SnapshotQueryMeasurementCollector.class);
    snapshotListenerBinder.addBinding().to(RequestSegmentDataListener.class);
    snapshotListenerBinder.addBinding().to(ProcSnapMemoryDataStoreListener.class);
    snapshotListenerBinder.addBinding().to(ProcessSnapshotRequestEntityListener.class);
    snapshotListenerBinder.addBinding().to(MachineSnapshotMemoryDataStoreListener.class);
    // Kafka producers
    Multibinder<KafkaProducerSpec> kafkaProducerSpecMultibinder = Multibinder.newSetBinder(binder(), KafkaProducerSpec.class);
    // Each producer spec names one producer and supplies its key and value serializers. Adding a
    // producer means adding a spec class here.
    kafkaProducerSpecMultibinder.addBinding().to(EventsKafkaProducerSpec.class);
    kafkaProducerSpecMultibinder.addBinding().to(MetadataKafkaProducerSpec.class);

    // Kafka consumers
    Multibinder<KafkaConsumerSpec> kafkaConsumerSpecMultibinder = Multibinder.newSetBinder(binder(), KafkaConsumerSpec.class);
    // Consumer specs are collected the same way, as a Set<KafkaConsumerSpec>.
    kafkaConsumerSpecMultibinder.addBinding().to(EventsKafkaConsumerSpec.class);
    // MetricsKafkaConsumerSpecPrimary and Secondary are also bound below as MetricPacketConsumer.
    // Guice reuses one instance across both sets only if those classes are scoped, so whether the
    // sets share an instance depends on how each class is declared.
    kafkaConsumerSpecMultibinder.addBinding().to(MetricsKafkaConsumerSpecPrimary.class);
    kafkaConsumerSpecMultibinder.addBinding().to(SnapshotsKafkaConsumerSpec.class);
    kafkaConsumerSpecMultibinder.addBinding().to(MetricsKafkaConsumerSpecSecondary.class);

    // MetricPackets consumers
    Multibinder<MetricPacketConsumer> metricPacketConsumerMultibinder = Multibinder.newSetBinder(binder(), MetricPacketConsumer.class);
    // MetricPacketSubscriber.start() walks this set and registers itself as listener on each
    // entry. A metrics consumer class left out of this set never gets its packets to that
    // subscriber.
    metricPacketConsumerMultibinder.addBinding().to(MetricsKafkaConsumerSpecPrimary.class);
    metricPacketConsumerMultibinder.addBinding().to(MetricsKafkaConsumerSpecSecondary.class);
  }

}
