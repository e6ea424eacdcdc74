/*
 * Translates protobuf mapping requests into mappings from requested metric ids to mapped ids,
 * using the metrics view from the Guice injector. The three endpoints share one pattern: resolve
 * the view, query it with the "default" scope, the account id, the application id and the
 * requested metric ids as a set, then wrap the resulting map in a response. One endpoint queries
 * account-wide mappings, one queries sim mappings, and the combined one tries account-wide first
 * and falls back to sim. When the injector or view is missing, each endpoint logs a warning and
 * answers 404.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.metrics.EntityType;
import com.appdynamics.dis.metrics.MappingRequest;
import com.appdynamics.dis.metrics.MappingResponse;
import com.appdynamics.dis.metrics.Pair;
import com.appdynamics.dis.metrics.metadata.MetricsView;
import com.google.common.base.Optional;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/metrics/")
public class MetricsMappingResource {

    private static final Logger logger = LoggerFactory.getLogger(MetricsMappingResource.class.getName());

    /**
     * Accepts protobuf and can answer in protobuf or JSON, depending on what the client accepts.
     */
    @POST
    @Path("/accountWideMetricMapping")
    @Consumes("application/x-protobuf")
    @Produces({"application/x-protobuf", "application/json"})
    public MappingResponse getAccountWideMetricMapping(MappingRequest mappingRequest) throws Exception {
        Optional<Injector> injector = DisInjectorHolder.getInjector();
        MetricsView metricsView;
        // The view is fetched only when the injector is present, because the assignment sits
        // behind the short-circuit check.
        if (injector.isPresent() && (metricsView = injector.get().getInstance(MetricsView.class)) != null) {
            final Map<Long, Long> accountWideMetricMapping = metricsView.getAccountWideMetricMapping("default",
                    mappingRequest.getAccountId(), mappingRequest.getApplicationId(),
                    new HashSet(mappingRequest.getMetricIdsList()));
            final MappingResponse mappingResponse = generateMappingResponse(accountWideMetricMapping);
            if (logger.isDebugEnabled()) {
                logger.debug("DIS0005 Account Wide Metric Mapping generated with Request : {}, , Response : {}",
                        mappingRequest, mappingResponse);
            }
            return mappingResponse;
        } else {
            logger.warn("DIS0005 Get Account Wide Metric Mapping failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
    }

    /**
     * Identical flow to the account-wide endpoint, except the view is asked for sim mappings.
     */
    @POST
    @Path("/simMetricMapping")
    @Consumes("application/x-protobuf")
    @Produces({"application/x-protobuf", "application/json"})
    public MappingResponse getSimMetricMapping(MappingRequest mappingRequest) throws Exception {
        Optional<Injector> injector = DisInjectorHolder.getInjector();
        MetricsView metricsView;
        if (injector.isPresent() && (metricsView = injector.get().getInstance(MetricsView.class)) != null) {
            final Map<Long, Long> simMetricMapping = metricsView.getSimMetricMapping("default",
                    mappingRequest.getAccountId(), mappingRequest.getApplicationId(),
                    new HashSet(mappingRequest.getMetricIdsList()));
            final MappingResponse mappingResponse = generateMappingResponse(simMetricMapping);
            if (logger.isDebugEnabled()) {
                logger.debug("DIS0005 Sim Metric Mapping generated with Request : {}, , Response : {}",
                        mappingRequest, mappingResponse);
            }
            return mappingResponse;
        } else {
            logger.warn("DIS0005 Get Sim Metric Mapping failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
    }

    /**
     * Combined lookup that does not declare checked exceptions, unlike the two single-source
     * endpoints.
     */
    @POST
    @Path("/metricMapping")
    @Consumes("application/x-protobuf")
    @Produces({"application/x-protobuf", "application/json"})
    public MappingResponse getMetricMapping(MappingRequest mappingRequest) {
        Optional<Injector> injector = DisInjectorHolder.getInjector();
        MetricsView metricsView;
        if (injector.isPresent() && (metricsView = injector.get().getInstance(MetricsView.class)) != null) {
            Map<Long, Long> metricMappings = metricsView.getAccountWideMetricMapping("default",
                    mappingRequest.getAccountId(), mappingRequest.getApplicationId(),
                    new HashSet(mappingRequest.getMetricIdsList()));
            // The fallback runs only when the account-wide map is completely empty. A partial
            // result, for example 2 of 5 ids mapped, is returned as is, and sim mappings are never
            // merged into it.
            if (metricMappings.isEmpty()) {
                // A fresh set is built from the same request ids, so the sim query sees exactly
                // the ids the first query saw.
                metricMappings = metricsView.getSimMetricMapping("default",
                        mappingRequest.getAccountId(), mappingRequest.getApplicationId(),
                        new HashSet(mappingRequest.getMetricIdsList()));
            }
            final MappingResponse mappingResponse = generateMappingResponse(metricMappings);
            if (logger.isDebugEnabled()) {
                logger.debug("DIS0005 Metric Mapping generated with Request : {}, , Response : {}",
                        mappingRequest, mappingResponse);
            }
            return mappingResponse;
        } else {
            logger.warn("DIS0005 Get Metric Mapping failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
    }

    /**
     * Converts each map entry into a key/value Pair and tags the whole response as APP entities,
     * whichever lookup produced the map. For example {5=12, 7=30} becomes pairs (5,12) and (7,30);
     * an empty map gives a response with no pairs.
     */
    private MappingResponse generateMappingResponse(Map<Long, Long> mappingProvided) {
        List<Pair> mappingPairList = new ArrayList<>();
        // Pairs follow the map's iteration order, so callers should not rely on them matching the
        // request order.
        for (Long metricId : mappingProvided.keySet()) {
            final Pair mappingPair = Pair.newBuilder().setKey(metricId).setValue(
                    mappingProvided.get(metricId)).build();
            mappingPairList.add(mappingPair);
        }
        final MappingResponse mappingResponse = MappingResponse.newBuilder().setEntityType(EntityType.APP)
                .addAllMappings(mappingPairList)
                .build();
        return mappingResponse;
    }
}
