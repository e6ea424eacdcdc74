package com.fenvetra.ee.controller.servlet.rest.entity.liveness;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.entity.liveness.model.EntityLivenessDailyStatus;
import com.appdynamics.entity.liveness.model.EntityLivenessStatus;
import com.appdynamics.entity.liveness.model.EntityLivenessStatuses;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.APermissionCheckResource;
import com.fenvetra.ee.controller.servlet.rest.entity.liveness.util.EntityLivenessResourceHelper;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Entity liveness REST resource. This class provides
 *  1. Entity liveness information for both single entity and the nodes or tiers of an application.
 *  2. Entity liveness daily status information.
 *  3. Anchor metric lookups.
 *
 */
@Path("/liveness/v1")
@Produces(MediaType.APPLICATION_JSON)
public class EntityLivenessResource extends APermissionCheckResource {

    private static final String DEFAULT_MAX_NUMBER_OF_ENTITY = "500";
    /**
     * "-1" marks startTime, endTime, durationInMins or lastNDays as not supplied. It is parsed
     * into whichever numeric type the parameter declares.
     */
    private static final String INVALID_TIME_PARAMETER = "-1";

    private EntityLivenessTracker entityLivenessTracker;

    public EntityLivenessResource() {
        super();
    }

    @VisibleForTesting
    EntityLivenessResource(IPermissionsManagerInternal permissionsManager) {
        super();
        this.permissionsManager = permissionsManager;
    }

    /**
     * The tracker is fetched from the injector on first use. Tests can override this method or
     * pre-set the field.
     */
    @VisibleForTesting
    EntityLivenessTracker getEntityLivenessTracker()
    {
        if(entityLivenessTracker == null){
            this.entityLivenessTracker =  GuiceEJBInjectorHolder.getInjector().getInstance(EntityLivenessTracker.class);
        }
        return this.entityLivenessTracker;
    }

    /**
     * Retrieve the liveness status of a single entity.
     * @param entityType Entity type
     * @param entityId Entity ID
     * @param timeRangeType Time range type
     * @param startTimeInMillis Start time in milliseconds from midnight, January 1, 1970 UTC
     * @param endTimeInMillis End time in milliseconds from midnight, January 1, 1970 UTC
     * @param durationInMins Duration in minutes
     * @return a object contains the liveness status of the given entity (true or false).
     */
    @GET
    @Path("/entity/{entityType}/{entityId}")
    public EntityLivenessStatus getLivenessStatusOfEntity(
            @PathParam("entityType") @NotNull String entityType,
            @PathParam("entityId") long entityId,
            @QueryParam("timeRangeType") String timeRangeType,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("startTime") long startTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("endTime") long endTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("durationInMins") int durationInMins) {
        // Every public endpoint checks the system-user permission first. The Internal methods
        // perform no check of their own.
        checkPermissionForSystemUser();
        return getLivenessStatusOfEntityInternal(entityType, entityId, timeRangeType, startTimeInMillis,
                endTimeInMillis, durationInMins);
    }

    /**
     * Retrieve the liveness status of nodes/tiers in an application with a limit.
     * @param applicationId Application ID.
     * @param entityType Entity type (Node or Tier)
     * @param timeRangeType Time range type
     * @param startTimeInMillis Start time in milliseconds from midnight, January 1, 1970 UTC
     * @param endTimeInMillis End time in milliseconds from midnight, January 1, 1970 UTC
     * @param durationInMins Duration in minutes
     * @param maxNumberOfEntity Maximum number of entities to return
     * @return an object holding a map with key being entity ID and value being the liveness status of the entity (true or false).
     * @throws ServerException
     */
    @GET
    @Path("/application/{applicationId}")
    public EntityLivenessStatuses getLivenessStatusOfNodeOrTierByApp(
            @PathParam("applicationId") long applicationId,
            @QueryParam("entityType") @NotNull String entityType,
            @QueryParam("timeRangeType") String timeRangeType,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("startTime") long startTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("endTime") long endTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("durationInMins") int durationInMins,
            @DefaultValue(DEFAULT_MAX_NUMBER_OF_ENTITY) @QueryParam("maxNumberOfEntity") int maxNumberOfEntity)
            throws ServerException {
        checkPermissionForSystemUser();
        return getLivenessStatusOfNodeOrTierByAppInternal(applicationId, entityType, timeRangeType,
                startTimeInMillis, endTimeInMillis, durationInMins, maxNumberOfEntity);
    }

    /**
     * Retrieve the daily liveness status of a single entity.
     * @param entityType Entity type
     * @param entityId Entity ID
     * @param timeRangeType Time range type
     * @param days Number of days before now; when positive it replaces the given time range
     * @param startTimeInMillis Start time in milliseconds from midnight, January 1, 1970 UTC
     * @param endTimeInMillis End time in milliseconds from midnight, January 1, 1970 UTC
     * @param durationInMins Duration in minutes
     * @return EntityLivenessDailyStatus object
     */
    @GET
    @Path("/entity/{entityType}/{entityId}/dailyStatus")
    public EntityLivenessDailyStatus getLivenessDailyStatusOfEntity(
            @PathParam("entityType") @NotNull String entityType,
            @PathParam("entityId") long entityId,
            @QueryParam("timeRangeType") String timeRangeType,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("lastNDays") int days,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("startTime") long startTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("endTime") long endTimeInMillis,
            @DefaultValue(INVALID_TIME_PARAMETER) @QueryParam("durationInMins") int durationInMins) {
        checkPermissionForSystemUser();
        // A positive lastNDays overrides any given range with a BEFORE_NOW window. For example,
        // lastNDays=7 gives 7 * 1440 = 10080 minutes, with start and end passed as -1. When the
        // value is zero or negative, including the -1 default, the caller's own time parameters
        // are used.
        if (days > 0) {
            // The -1 values for start and end are parsed from the same constant used as the query
            // default, so they match the "not supplied" marker exactly.
            return getLivenessDailyStatusOfEntityInternal(entityType, entityId, TimeRangeSpecifierType.BEFORE_NOW
                    .name(), Long.parseLong(INVALID_TIME_PARAMETER), Long.parseLong(INVALID_TIME_PARAMETER),
                    (int) TimeUnit.DAYS.toMinutes(days));
        } else {
            return getLivenessDailyStatusOfEntityInternal(entityType, entityId, timeRangeType, startTimeInMillis,
                    endTimeInMillis, durationInMins);
        }
    }

    @GET
    @Path("/anchorMetric/{metricId}")
    public AnchorMetric getSingleAnchorMetric(@PathParam("metricId") long metricId) {
        checkPermissionForSystemUser();
        return getEntityLivenessTracker().getAnchorMetricByMetricId(metricId);
    }

    @GET
    @Path("/anchorMetric/{entityType}/{entityId}")
    public AnchorMetric[] getAnchorMetricByEntity(@PathParam("entityType") String entityType,
        @PathParam("entityId") long entityId) {
        checkPermissionForSystemUser();
        // A null or empty type, or an entity ID of zero or less, returns an empty array without
        // calling the tracker.
        if (entityType != null && !entityType.isEmpty() && entityId > 0) {
            Set<AnchorMetric> results = getEntityLivenessTracker()
                .getAnchorMetricByEntity(EntityType.valueOf(entityType), entityId);
            // The empty array only supplies the element type; toArray allocates one of the right
            // size.
            return results.toArray(new AnchorMetric[] {});
        } else {
            return new AnchorMetric[] {};
        }
    }

    @GET
    @Path("/anchorMetricCache/size")
    public int getAnchorMetricCacheSize() {
        checkPermissionForSystemUser();
        return getEntityLivenessTracker().getAnchorMetricCacheSize();
    }


    /**
     * The time range is resolved before the entity type string is parsed. An unknown type name
     * then fails in EntityType.valueOf.
     */
    @VisibleForTesting
    EntityLivenessStatus getLivenessStatusOfEntityInternal(
            String entityTypeString,
            long entityId,
            String timeRangeType,
            long startTimeInMillis,
            long endTimeInMillis,
            int durationInMins) {
        TimeRangeSpecifier timeRangeSpecifier = EntityLivenessResourceHelper.getTimeRangeSpecifier(
                timeRangeType, startTimeInMillis, endTimeInMillis, durationInMins);
        MemoryEfficientEntityDefinition definition = new MemoryEfficientEntityDefinition(EntityType.valueOf(entityTypeString), entityId);
        boolean alive = getEntityLivenessTracker().wasAlive(definition, timeRangeSpecifier);
        return new EntityLivenessStatus(entityTypeString, entityId, alive);
    }

    @VisibleForTesting
    EntityLivenessStatuses getLivenessStatusOfNodeOrTierByAppInternal(
            long applicationId,
            String entityTypeString,
            String timeRangeType,
            long startTimeInMillis,
            long endTimeInMillis,
            int durationInMins,
            int maxNumberOfEntity) throws ServerException {
        // maxNumberOfEntity is passed through unchanged, so the tracker applies the limit. The
        // resulting map is keyed by entity ID, with true meaning alive in the range.
        Map<Long, Boolean> livenessStatusMap = getEntityLivenessTracker().getEntityLivenessStatusByApp(applicationId,
                EntityType.valueOf(entityTypeString),
                EntityLivenessResourceHelper.getTimeRangeSpecifier(
                        timeRangeType, startTimeInMillis, endTimeInMillis, durationInMins),
                maxNumberOfEntity);

        return new EntityLivenessStatuses(entityTypeString, livenessStatusMap);
    }

    @VisibleForTesting
    EntityLivenessDailyStatus getLivenessDailyStatusOfEntityInternal(
            String entityType,
            long entityId,
            String timeRangeType,
            long startTimeInMillis,
            long endTimeInMillis,
            int durationInMins) {
        MemoryEfficientEntityDefinition definition = new MemoryEfficientEntityDefinition(EntityType.valueOf(entityType),
                entityId);
        // The first and last update times are read separately from the daily map. Both are
        // formatted as "yyyy-MM-dd HH:mm:ss", while the daily map keys use "yyyy-MM-dd".
        long lastUpdatedTimeInMillis = getEntityLivenessTracker().getEntityLivenessLastUpdatedTime(definition);
        long firstUpdatedTimeInMillis = getEntityLivenessTracker().getEntityLivenessFirstUpdatedTime(definition);
        Map<Date, Boolean> dailyStatus = getEntityLivenessTracker().getEntityLivenessDailyStatus(definition,
                EntityLivenessResourceHelper.getTimeRangeSpecifier(
                        timeRangeType, startTimeInMillis, endTimeInMillis, durationInMins));
        return new EntityLivenessDailyStatus(entityType, entityId,
            EntityLivenessResourceHelper.formatUpdatedTime(lastUpdatedTimeInMillis,
                "yyyy-MM-dd HH:mm:ss"),
            EntityLivenessResourceHelper.formatUpdatedTime(firstUpdatedTimeInMillis,
                "yyyy-MM-dd HH:mm:ss"),
            EntityLivenessResourceHelper.formatDateForDailyStatusMap(dailyStatus,
                "yyyy-MM-dd"));
    }
}
