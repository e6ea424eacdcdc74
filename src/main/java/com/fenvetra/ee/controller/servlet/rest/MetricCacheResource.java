/*
 * Feeds processed metric packets into the metric cache and reads single cached values back. The
 * add and addbatch handlers need the separately held injector and get the cache writer proxy from
 * it. They rewrite each packet's backend id to "default", publish the packet, and then report
 * packet and metric counts. The setCacheable and read handlers use the shared injector's query
 * data cache instead. One marks a metric and node pair as cache-able; the other reads the
 * one-minute value for a node, a metric and a minute timestamp.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.ProcessedPacketList;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.metrics.caching.CacheMetricDataWriterProxy;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/metrics/cache")
public class MetricCacheResource {

    /**
     * These are count metric paths. Each handler adds the same value to the By DIS Relay path and
     * to the matching Total path.
     */
    private static final String PACKET_COUNT = "Controller Metric Cache|Packets Added|By DIS Relay";
    private static final String METRIC_COUNT = "Controller Metric Cache|Metrics Added|By DIS Relay";
    private static final String TOTAL_PACKET_COUNT = "Controller Metric Cache|Total Packets Added";
    private static final String TOTAL_METRIC_COUNT = "Controller Metric Cache|Total Metrics Added";

    protected static Logger logger = Logger.getLogger(MetricCacheResource.class.getName());


    /**
     * @param metricPacket the ProcessedPacket
     * @return HTTP Response
     */
    @POST
    @Path("/add")
    @Consumes({MediaTypeExt.APPLICATION_X_PROTOBUF})
    public Response add(ProcessedPacket metricPacket) {

        Optional<Injector> injector = DisInjectorHolder.getInjector();
        // Without the injector, nothing is published or counted and the caller gets 503.
        if (!injector.isPresent()) {
            logger.warning("DIS0002 Cache insert failed as DIS Guice graph is not initialized");
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }

        CacheMetricDataWriterProxy cacheDataProviderProxy = getCacheMetricDataWriterProxy(injector.get());
        // Publishing comes before counting, so if publish throws, no counts are reported.
        processRequest(metricPacket, cacheDataProviderProxy);
        AgentReportingHelper.reportCountMetric(PACKET_COUNT, 1);
        AgentReportingHelper.reportCountMetric(TOTAL_PACKET_COUNT, 1);
        // The metric count is the number of values in the packet; a packet with 12 values adds 1
        // to both packet counts and 12 to both metric counts.
        int metricsCount = metricPacket.getMetrics().getMetricValuesCount();
        AgentReportingHelper.reportCountMetric(METRIC_COUNT, metricsCount);
        AgentReportingHelper.reportCountMetric(TOTAL_METRIC_COUNT, metricsCount);

        return Response.status(Response.Status.NO_CONTENT).build();
    }

    @POST
    @Path("/addbatch")
    @Consumes({MediaTypeExt.APPLICATION_X_PROTOBUF})
    public Response addBatch(ProcessedPacketList processedPacketList) {
        // An empty list still passes the injector check, publishes nothing and reports zero
        // counts.
        List<ProcessedPacket> metricPackets = processedPacketList.getProcessedPacketsList();

        Optional<Injector> injector = DisInjectorHolder.getInjector();
        if (!injector.isPresent()) {
            logger.warning("DIS0002 Cache insert failed as DIS Guice graph is not initialized");
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }

        CacheMetricDataWriterProxy cacheAdapter = getCacheMetricDataWriterProxy(injector.get());
        int metricsCount = 0;
        // Packets are published one at a time; if one throws, the earlier ones stay published and
        // no counts are reported.
        for (ProcessedPacket metricPacket : metricPackets) {
            processRequest(metricPacket, cacheAdapter);
            metricsCount += metricPacket.getMetrics().getMetricValuesCount();
        }

        // The packet count is the list size and the metric count is the sum of values over all
        // packets; packets with 3 and 5 values report 2 and 8.
        AgentReportingHelper.reportCountMetric(PACKET_COUNT, processedPacketList.getProcessedPacketsCount());
        AgentReportingHelper.reportCountMetric(TOTAL_PACKET_COUNT, processedPacketList.getProcessedPacketsCount());
        AgentReportingHelper.reportCountMetric(METRIC_COUNT, metricsCount);
        AgentReportingHelper.reportCountMetric(TOTAL_METRIC_COUNT, metricsCount);

        return Response.status(Response.Status.NO_CONTENT).build();
    }

    private void processRequest(ProcessedPacket metricPacket, CacheMetricDataWriterProxy cacheDataProviderProxy) {
        // The packet is rebuilt first, so the published packet and the logged one both carry the
        // backend id default.
        metricPacket = normalizeBackendId(metricPacket);
        cacheDataProviderProxy.publish(metricPacket);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "DIS0002 Cache insert successful for time {0} and node {1}",
                    new Object[] {metricPacket.getMetricTimeStamp(), metricPacket.getMetrics().getNode()});
        }
    }

    private CacheMetricDataWriterProxy getCacheMetricDataWriterProxy(Injector injector) {
        return injector.getInstance(CacheMetricDataWriterProxy.class);
    }

    @GET
    @Path("setCacheable/{metricId}/{nodeId}")
    public Response set(@PathParam("metricId") long metricId, @PathParam("nodeId") long nodeId) {
        // The metric id is scoped to a node, as an entity of type APPLICATION_COMPONENT_NODE with
        // the given node id.
        MetricScopePair scopePair = new MetricScopePair(metricId,
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
        MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
        metricQueryDataCache.addMetric(scopePair);
        logger.log(Level.INFO, "DIS0002 Added metric to cache-able {0}", scopePair);

        return Response.status(Response.Status.NO_CONTENT).build();
    }

    @GET
    @Path("/read/{nodeId}/{metricId}/{minuteTimestamp}")
    @Produces({MediaTypeExt.APPLICATION_X_PROTOBUF, MediaType.APPLICATION_JSON})
    public RawMetric getMetric(@PathParam("nodeId") final long nodeId, @PathParam("metricId") final long metricId, @PathParam("minuteTimestamp") final int minuteTimestamp) throws Exception {
        final MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);

        // Only the one-minute frequency cache is read.
        MetricCache<Long> cache = metricQueryDataCache.getCache(MetricDataFrequency.ONE_MIN);
        // Only one timestamp is requested, so only the first returned entry is used.
        MetricCacheEntry<Long>[] cacheEntries = cache.read(Collections.singletonList(minuteTimestamp), metricId, MetricDataCache.EntityType.NODE, nodeId);
        // An empty result is a cache miss and maps to 404 NOT_FOUND.
        if (cacheEntries.length == 0) {
            logger.log(Level.FINE, "DIS0002 Cache miss for key {0}, {1}", new Object[] {nodeId, metricId});
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        } else {
            MetricCacheEntry<Long> cacheEntry = cacheEntries[0];
            // The entry's count, sum, min, max and current values are copied into a RawMetric, and
            // the Long metric id is narrowed to int for the protobuf field.
            return RawMetric.newBuilder().
                    setCount(cacheEntry.getCountVal()).
                    setSum(cacheEntry.getSumVal()).
                    setMin(cacheEntry.getMinVal()).
                    setMax(cacheEntry.getMaxVal()).
                    setCurrent(cacheEntry.getCurVal()).
                    setMetricId(cacheEntry.getMetricId().intValue()).
                    build();
        }
    }

    @VisibleForTesting
    ProcessedPacket normalizeBackendId(ProcessedPacket metricPacket) {
        // A packet that already carries default is returned unchanged, with no rebuild.
        if ("default".equals(metricPacket.getMetadata().getRequestContext().getBackendId())) {
            return metricPacket;
        }
        // Protobuf messages are immutable, so the request context, then the metadata, then the
        // packet are each copied through builders. The new packet is returned; for example,
        // backend id b2 becomes default and every other field is kept.
        RequestContext.Builder requestContextBuilder =
                metricPacket.getMetadata().getRequestContext().toBuilder().setBackendId("default");
        UploadMetadata.Builder metadataBuilder =
                metricPacket.getMetadata().toBuilder().setRequestContext(requestContextBuilder);
        metricPacket = metricPacket.toBuilder().setMetadata(metadataBuilder).build();
        return metricPacket;
    }
}
