/*
 * Turns a metric collection for an account into one ProcessedPacket and publishes that same packet
 * to each MetricDataWriter bound as a set in the injector that DisInjectorHolder returns. The
 * injected converter builds the packet with the fixed label "Analytics". The writers are looked up
 * on every publish call rather than injected, so they are resolved only once that injector is
 * available.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.util.MetricDataConverter;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.controller.api.dto.MetricCollection;

import java.util.Set;

@Singleton
public class AnalyticsDisMetricsSink {

    public static final String ANALYTICS = "Analytics";

    @Inject
    MetricDataConverter metricDataConverter;

    public void publish(MetricCollection metricCollection, AccountProto.Account account) {
        // Writers are fetched before the packet is built; with an empty set the packet is still
        // built but goes nowhere.
        Set<MetricDataWriter> metricDataWriters = getMetricDataWriters();
        ProcessedPacket processedPacket = getDISProcessedPacket(metricCollection, account);
        for (MetricDataWriter metricDataWriter : metricDataWriters) {
            metricDataWriter.publish(processedPacket);
        }
    }

    protected Set<MetricDataWriter> getMetricDataWriters() {
        // The empty anonymous subclass keeps the full generic type Set<MetricDataWriter> at
        // runtime, so Guice can resolve the set binding instead of a raw Set.
        TypeLiteral<Set<MetricDataWriter>> metricDataWriterSet = new TypeLiteral<Set<MetricDataWriter>>() {
        };
        Key<Set<MetricDataWriter>> setKey = Key.get(metricDataWriterSet);

        return DisInjectorHolder.getInjector().get().getInstance(setKey);
    }

    protected ProcessedPacket getDISProcessedPacket(MetricCollection metricCollection, AccountProto.Account account) {
        // ANALYTICS is passed as the third argument, so every packet from this sink carries the
        // same label.
        return metricDataConverter.getProcessedPacket(metricCollection, account, ANALYTICS);
    }

}
