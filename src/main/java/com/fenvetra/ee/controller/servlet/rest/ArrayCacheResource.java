/*
 * Exposes debug views of the metric query data cache under /caches/array: a summary per interval,
 * and cached entries for one metric of one entity. Each public GET first requires
 * UserLoginContext.isSystemRole() and otherwise fails with 401. It then calls a package-private
 * *Internal method that does the work without any role check. Those internal methods reach the
 * cache through getCache, which asks the Guice injector for MetricQueryDataCache on every call and
 * uses the admin view of the cache for the requested frequency.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metric.query.db.MetricQueryDataCacheApi;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.metricdatacache.CacheInfo;
import com.appdynamics.platform.services.metricdatacache.MetricCacheAdmin;
import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.DataCacheException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/caches/array")
public class ArrayCacheResource
{
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<CacheInfo> defaultMessage() throws Exception
    {
        if (!UserLoginContext.isSystemRole())
        {
            // Rejecting here means no cache is touched for a caller that lacks the system role.
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        return defaultMessageInternal();
    }

    /**
     * This method skips the role check. It returns a one-element list that holds only the ONE_MIN
     * cache's debug info, not one entry per frequency.
     */
    List<CacheInfo> defaultMessageInternal() throws Exception
    {
        List<CacheInfo> list = new ArrayList<CacheInfo>();
        MetricCacheAdmin<Long> cache = getCache(MetricDataFrequency.ONE_MIN);
        list.add(cache.getDebugInfo());
        return list;
    }

    private MetricCacheAdmin<Long> getCache(MetricDataFrequency frequency) throws DataCacheException
    {
        // Nothing is cached in this resource, so each request repeats the injector lookup. A
        // DataCacheException from getCache propagates to the caller.
        MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
        return metricQueryDataCache.getCache(frequency).getAdmin();
    }

    @GET
    @Path("/{interval}")
    @Produces(MediaType.APPLICATION_JSON)
    public CacheInfo cacheInfo(@PathParam("interval") MetricDataFrequency frequency) throws Exception
    {
        if (!UserLoginContext.isSystemRole())
        {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        return cacheInfoInternal(frequency);
    }

    CacheInfo cacheInfoInternal(MetricDataFrequency frequency) throws Exception
    {
        // The role has already been checked by cacheInfo, so this method only reads the chosen
        // cache's debug info.
        return getCache(frequency).getDebugInfo();
    }


    @GET
    @Path("/{interval}/{entityType}/{entityId}/{metricId}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<MetricCacheEntry<Long>> getAll(
            @PathParam("interval") MetricDataFrequency frequency,
            @PathParam("entityType") EntityType entityType,
            @PathParam("entityId") long entityId,
            @PathParam("metricId") long metricId
    ) throws Exception
    {
        if (!UserLoginContext.isSystemRole())
        {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        return getAllInternal(frequency, entityType, entityId, metricId);
    }

    List<MetricCacheEntry<Long>> getAllInternal(MetricDataFrequency frequency,
                                        EntityType entityType,
                                        long entityId, long metricId) throws Exception
    {
        // The JAX-RS entity type is translated by MetricQueryDataCacheApi.convert before the
        // lookup, because the cache uses its own entity-type key.
        MetricCacheAdmin<Long> cache = getCache(frequency);
        List<MetricCacheEntry<Long>> list = cache.getAll(metricId,
                                                     MetricQueryDataCacheApi.convert(entityType),
                                                     entityId);
        // An empty result becomes a 404 rather than an empty JSON array. So a successful response
        // always holds at least one entry, and "no entries for this metric and entity" shows up as
        // NOT_FOUND.
        if (!list.isEmpty())
        {
            return list;
        }
        throw new WebApplicationException(Response.Status.NOT_FOUND);
    }

}
