/*
 * JAX-RS interface under "tiers/list" that mirrors the node list service for tiers. It serves
 * health, hardware, JVM memory and CLR memory views. Each view has a criteria endpoint taking a
 * RequestFilter of TierListRequestParam and an "/ids" endpoint taking explicit tier ids, and all
 * return a PaginatedResult of TierListItem as JSON. Only health has a third endpoint, at
 * "health/ids/async". That method takes a @Suspended AsyncResponse, so JAX-RS suspends the request
 * and the response goes out when that AsyncResponse is resumed; its synchronous "health/ids"
 * sibling is marked @Deprecated.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierClrMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHardwareStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierJvmMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

/**
 * Handles requests to populate server-side lists
 */
@Path("tiers/list")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface TierListUiService
{
    /**
     * Criteria-based health list. TierHealthStatsFields is both RequestFilter's and
     * PaginatedRequest's second type argument, and the two must match.
     */
    @POST
    @Path("health")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getHealthList(PaginatedRequest<RequestFilter<TierListRequestParam, TierHealthStatsFields>, TierHealthStatsFields> request) throws ServerException;

    /**
     * Returns all tiers and stats for given tier IDs (instead of a filter/criteria)
     */
    @Deprecated
    @POST
    @Path("health/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getHealthListForIds(PaginatedRequest<List<Long>, TierHealthStatsFields> request) throws ServerException;

    /**
     * Returns all tiers and stats for given tier IDs, asynchronously.
     */
    @POST
    @Path("health/ids/async")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getHealthListForIdsAsync(PaginatedRequest<List<Long>, TierHealthStatsFields> request, @Suspended AsyncResponse asyncResponse) throws ServerException;


    /**
     * Hardware view with the same request shape as health but TierHardwareStatsFields; its "/ids"
     * endpoint has no deprecated or async twin.
     */
    @POST
    @Path("hardware")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getHardwareList(PaginatedRequest<RequestFilter<TierListRequestParam, TierHardwareStatsFields>, TierHardwareStatsFields> request) throws ServerException;

    /**
     * Returns all tiers and stats for given tier IDs (instead of a filter/criteria)
     */
    @POST
    @Path("hardware/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getHardwareListForIds(PaginatedRequest<List<Long>, TierHardwareStatsFields> request) throws ServerException;


    /**
     * JVM memory view, reached at tiers/list/memory/jvm and tiers/list/memory/jvm/ids; its field
     * type is TierJvmMemoryStatsFields.
     */
    @POST
    @Path("memory/jvm")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getJvmMemoryList(PaginatedRequest<RequestFilter<TierListRequestParam, TierJvmMemoryStatsFields>, TierJvmMemoryStatsFields> request) throws ServerException;

    /**
     * Returns all tiers and stats for given tier IDs (instead of a filter/criteria)
     */
    @POST
    @Path("memory/jvm/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getJvmMemoryListForIds(PaginatedRequest<List<Long>, TierJvmMemoryStatsFields> request) throws ServerException;


    /**
     * CLR memory view using TierClrMemoryStatsFields, so a request built for the JVM view does not
     * fit this signature.
     */
    @POST
    @Path("memory/clr")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getClrMemoryList(PaginatedRequest<RequestFilter<TierListRequestParam, TierClrMemoryStatsFields>, TierClrMemoryStatsFields> request) throws ServerException;

    /**
     * Returns all tiers and stats for given tier IDs (instead of a filter/criteria)
     */
    @POST
    @Path("memory/clr/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<TierListItem> getClrMemoryListForIds(PaginatedRequest<List<Long>, TierClrMemoryStatsFields> request) throws ServerException;
}
