/*
 * Provides REST endpoints for stale-entity purgers and for the caches they read. purge and
 * getPurger check for the system user, then either queue a named purger job or report that
 * purger's last run. Their finally blocks send a telemetry event with the elapsed milliseconds, so
 * the event goes out even when the permission check or the purger call throws. The remaining
 * endpoints read or load the JMX metric id cache, the JMX timestamp cache and the application
 * diagnostic data cache. Each cache is looked up in the Guice injector on first use and then kept
 * in a field.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.purger.PurgerMetricIdCache;
import com.appdynamics.purger.PurgerMetricIdCacheLoader;
import com.appdynamics.purger.StaleEntityPurgerManager;
import com.appdynamics.purger.StaleEntityPurgerTimer;
import com.appdynamics.purger.jmx.JmxTimeStampUpdateCache;
import com.appdynamics.rest.api.RestAPI;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationDiagnosticDataCache;
import com.fenvetra.ee.controller.entity.PurgerEntity;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;

import java.util.concurrent.Future;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/purgers")
public class EntityPurgerResource extends Resource {
    private static final Logger log = LoggerFactory.getLogger(EntityPurgerResource.class);

    /**
     * Set lazily by the getter methods at the end of the class and null until a request first
     * needs it, as are the three fields below.
     */
    private PurgerMetricIdCache purgerMetricIdCache;
    private PurgerMetricIdCacheLoader purgerMetricIdCacheLoader;
    private JmxTimeStampUpdateCache jmxTimeStampUpdateCache;
    private ApplicationDiagnosticDataCache applicationDiagnosticDataCache;

    @POST
    @Produces({"text/plain"})
    public Response purge(@QueryParam("name") String purger,
                          @Context StaleEntityPurgerTimer staleObjectPurger) {
        // The start time is taken before the permission check, so the reported duration covers the
        // whole request.
        long startTime = System.currentTimeMillis();
        try {
            checkPermissionForSystemUser();

            // This purger type is answered with a 200 message and is never queued.
            if (StaleEntityPurgerManager.PurgerType.APPLICATION_DIAGNOSTIC_DATA_ERRORS_PURGER == StaleEntityPurgerManager.PurgerType.fromString(purger)) {
                return Response.ok(purger + " purging is not supported in current release!").build();
            }

            Future<Integer> queuedTask = staleObjectPurger.queuePurgerJob(purger);

            // A null future means no job was queued because one with this name is already running.
            // The response is still 200 and differs from a started job only in its text.
            if (queuedTask == null) {
                return Response.ok(purger + " purger is already running!").build();
            }

            // The queued Future is not waited on, so the response says nothing about how the job
            // ends.
            return Response.ok(purger + " purge task started.").build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.SUBMIT_PURGER_REQUEST, System.currentTimeMillis() - startTime);
        }
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getPurger(@QueryParam("name") String name,
                              @Context StaleEntityPurgerManager staleObjectPurger) {
        long startTime = System.currentTimeMillis();
        try {
            checkPermissionForSystemUser();

            PurgerEntity purgerEntity = staleObjectPurger.getPurger(name);

            // An unknown purger name gives 404 with no body.
            if (purgerEntity == null) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // Copies the last-run statistics field by field, and the status is sent in its
            // toString form.
            RestAPI.EntityPurger purger = RestAPI.EntityPurger.newBuilder().setName(purgerEntity.getName())
                    .setLastRunCount(purgerEntity.getLastRunCount()).setLastRunDuration(purgerEntity.getLastRunDuration())
                    .setLastRunTimestamp(purgerEntity.getLastRunTimestamp()).setStatus(purgerEntity.getStatus().toString())
                    .build();

            return Response.status(Response.Status.OK).entity(purger).build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_PURGER_STATUS, System.currentTimeMillis() - startTime);
        }
    }

    @GET
    @Path("/metric/jmx/{metricId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response isJmxMetric(@PathParam("metricId") long metricId) {
        // The cache is fetched through the lazy getter, so the first call on this instance
        // performs the injector lookup.
        boolean results = getPurgerMetricIdCache().isJmxMetric(metricId);
        return Response.status(Response.Status.OK).entity(results).build();
    }

    @GET
    @Path("/metric/jmx/cache/size")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getNumberOfJmxMetrics() {
        int size = getPurgerMetricIdCache().getNumberOfJmxMetrics();
        return Response.status(Response.Status.OK).entity(size).build();
    }

    @POST
    @Path("/metric/jmx/cache/load")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response loadJmxMetricIds() {
        // The count returned by the loader is sent back as the response body.
        int size = getPurgerMetricIdCacheLoader().loadJmxMetricId();
        return Response.status(Response.Status.OK).entity(size).build();
    }

    @GET
    @Path("/metric/jmx/timeupdater/{metricId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getJmxMetricLastUsedTime(@PathParam("metricId") long metricId) {
        // The boxed Long is sent as the body exactly as the cache returns it.
        Long results = getJmxTimeStampUpdateCache().getLastTimeStampOfMetric(metricId);
        return Response.status(Response.Status.OK).entity(results).build();
    }

    @GET
    @Path("/metric/jmx/timeupdater/cache/size")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getJmxMetricLastUsedTime() {
        int size = getJmxTimeStampUpdateCache().getJmxTimeStampUpdateCacheSize();
        return Response.status(Response.Status.OK).entity(size).build();
    }

    @GET
    @Path("/add/timeupdater/{addId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getAddLastUsedTime(@PathParam("addId") long addId) {
        // Looks up by the addId path value, and the cache's Long is returned as the body
        // unchanged.
        Long results = getApplicationDiagnosticDataCache().getLastTimeStampOfAdd(addId);
        return Response.status(Response.Status.OK).entity(results).build();
    }

    @GET
    @Path("/add/timeupdater/cache/size")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1"})
    public Response getAddLastUsedTimeUpdaterCacheSize() {
        int size = getApplicationDiagnosticDataCache().getApplicationDiagnosticDataCacheSize();
        return Response.status(Response.Status.OK).entity(size).build();
    }

    private PurgerMetricIdCache getPurgerMetricIdCache() {
        // On the first call, looks the cache up in the Guice injector, and later calls on the same
        // resource instance return the stored reference; the three getters below work the same
        // way.
        if (purgerMetricIdCache == null) {
            purgerMetricIdCache = GuiceEJBInjectorHolder.getInjector().getInstance(PurgerMetricIdCache.class);
        }
        return purgerMetricIdCache;
    }

    private PurgerMetricIdCacheLoader getPurgerMetricIdCacheLoader() {
        if (purgerMetricIdCacheLoader == null) {
            purgerMetricIdCacheLoader = GuiceEJBInjectorHolder.getInjector().getInstance(PurgerMetricIdCacheLoader.class);
        }
        return purgerMetricIdCacheLoader;
    }

    private JmxTimeStampUpdateCache getJmxTimeStampUpdateCache() {
        if (jmxTimeStampUpdateCache == null) {
            jmxTimeStampUpdateCache = GuiceEJBInjectorHolder.getInjector().getInstance(JmxTimeStampUpdateCache.class);
        }
        return jmxTimeStampUpdateCache;
    }

    private ApplicationDiagnosticDataCache getApplicationDiagnosticDataCache() {
        if (applicationDiagnosticDataCache == null) {
            applicationDiagnosticDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(ApplicationDiagnosticDataCache.class);
        }
        return applicationDiagnosticDataCache;
    }


}
