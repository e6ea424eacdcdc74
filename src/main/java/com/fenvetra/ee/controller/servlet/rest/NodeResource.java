/*
 * Serves three read-only GET endpoints under /node, each answered as protobuf or JSON. They look
 * up a SIM node by machine id, a metric mapping type by node id, or both one after the other.
 * Every method first gets the Guice injector from DisInjectorHolder and pulls a typed
 * EntityStoreFactory from it. It then builds an EntityStore bound to a named cache and queries it
 * with the key "default" plus an int id. A missing injector, factory or entity ends the request
 * with a 404 WebApplicationException instead of a response body.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metadata.EntityStore;
import com.appdynamics.dis.metadata.EntityStoreFactory;
import com.appdynamics.dis.metrics.MappingStrategyResponse;
import com.appdynamics.dis.metrics.MetricMappingType;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.SimIdResponse;
import com.appdynamics.dis.metrics.SimNodeDataResponse;
import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path("/node")
public class NodeResource
{
    protected static final Logger logger = Logger.getLogger(NodeResource.class.getName());

    @GET
    @Path("/associatedSim/{machineId}")
    @Produces({ "application/x-protobuf", "application/json" })
    public SimIdResponse getAssociatedSimId(@PathParam("machineId") long machineId) throws Exception
    {
        // The injector is absent when the holder has not been populated; the check below turns
        // that into a 404 rather than calling get on an empty Guava Optional, which would throw
        // IllegalStateException.
        Optional<Injector> injector = DisInjectorHolder.getInjector();

        if (!injector.isPresent())  {
            logger.warning("DIS0004 Get SIM Node failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // The anonymous TypeLiteral subclass keeps the generic arguments, so Guice resolves the
        // binding for EntityStoreFactory<Integer, Node> specifically rather than the raw type.
        EntityStoreFactory<Integer, Node> entityStoreFactory = injector.get().getInstance(Key.get(new TypeLiteral<EntityStoreFactory<Integer, Node>>() {}));
        if(entityStoreFactory==null) {
            logger.warning("DIS0004 Could not get associated SIM node since DIS Guice graph is not initialized.");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        EntityStore<Integer, Node> entityStore = entityStoreFactory.build(CacheName.SIM_NODE_BY_MACHINE_ID);
        // Ints.checkedCast throws IllegalArgumentException for a machineId outside the int range,
        // for example 3000000000, instead of wrapping it, so only ids that fit are looked up.
        Optional<Node> optionalSimNode = entityStore.find("default", Ints.checkedCast(machineId));

        if (!optionalSimNode.isPresent()) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Only the node's id goes into the response; no other Node fields are returned.
        SimIdResponse simIdResponse = SimIdResponse.newBuilder().setNodeId(optionalSimNode.get().getId()).build();

        return simIdResponse;
    }

    @GET
    @Path("/mapping/{nodeId}")
    @Produces({ "application/x-protobuf", "application/json" })
    public MappingStrategyResponse getMappingStrategy(@PathParam("nodeId") long nodeId) throws Exception
    {
        Optional<Injector> injector = DisInjectorHolder.getInjector();

        if (!injector.isPresent())  {
            logger.warning("DIS0004 Get Mapping Strategy failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        EntityStoreFactory<Integer, MetricMappingType> entityStoreFactory = injector.get().getInstance(Key.get(new TypeLiteral<EntityStoreFactory<Integer, MetricMappingType>>() {}));
        if(entityStoreFactory==null) {
            logger.warning("DIS0004 Could not get associated metric mapping since DIS Guice graph is not initialized.");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        EntityStore<Integer, MetricMappingType> entityStore = entityStoreFactory.build(CacheName.METRIC_MAPPING_TYPE_BY_NODE_ID);

        // Same narrowing as above: nodeId must fit in an int or checkedCast throws before the
        // lookup.
        Optional<MetricMappingType> metricMappingType = entityStore.find("default", Ints.checkedCast(nodeId));

        if (!metricMappingType.isPresent()) {
            // java.util.logging fills the {0} placeholder from nodeId.
            logger.log(Level.WARNING,"DIS0004 No mapping strategy found for the node id: {0}", nodeId);
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        MappingStrategyResponse mappingStrategyResponse = MappingStrategyResponse.newBuilder()
                .setMetricMappingType(metricMappingType.get()).build();
        return mappingStrategyResponse;
    }

    @GET
    @Path("/simNodeData/{machineId}")
    @Produces({ "application/x-protobuf", "application/json" })
    public SimNodeDataResponse getSimNodeData(@PathParam("machineId") long machineId)
    {
        Optional<Injector> injector = DisInjectorHolder.getInjector();

        if (!injector.isPresent())  {
            logger.warning("DIS0004 Get SIM Node data failed as DIS Guice graph is not initialized");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Both factories are fetched up front, so either missing binding yields a single 404
        // before any lookup runs.
        EntityStoreFactory<Integer, Node> nodeEntityStoreFactory = injector.get().getInstance(Key.get(new TypeLiteral<EntityStoreFactory<Integer, Node>>() {}));
        EntityStoreFactory<Integer, MetricMappingType> mappingTypeEntityStoreFactory = injector.get().getInstance(Key.get(new TypeLiteral<EntityStoreFactory<Integer, MetricMappingType>>() {}));
        if(nodeEntityStoreFactory==null || mappingTypeEntityStoreFactory==null) {
            logger.warning("DIS0004 Could not get associated SIM node ñdata since DIS Guice graph is not initialized.");
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        EntityStore<Integer, Node> nodeEntityStore = nodeEntityStoreFactory.build(CacheName.SIM_NODE_BY_MACHINE_ID);
        EntityStore<Integer, MetricMappingType> mappingTypeEntityStore = mappingTypeEntityStoreFactory.build(CacheName.METRIC_MAPPING_TYPE_BY_NODE_ID);

        Optional<Node> optionalSimNode = nodeEntityStore.find("default", Ints.checkedCast(machineId));

        if (!optionalSimNode.isPresent()) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        // The found node's own id, not the incoming machineId, keys the mapping lookup, which
        // chains the two caches: machine id to SIM node, then SIM node id to mapping type.
        int simNodeId = optionalSimNode.get().getId();

        Optional<MetricMappingType> mappingTypeOptional = mappingTypeEntityStore.find("default", simNodeId);

        if (!mappingTypeOptional.isPresent()) {
            logger.log(Level.WARNING,"DIS0004 No mapping strategy found for the node id: {0}", simNodeId);
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Combines in one response what the two endpoints above return separately.
        return SimNodeDataResponse.newBuilder().setMetricMappingType(mappingTypeOptional.get()).setNodeId(simNodeId).build();
    }
}
