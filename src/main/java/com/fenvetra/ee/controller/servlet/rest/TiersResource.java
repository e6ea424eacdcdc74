/*
 * Deletes tiers across every application the caller can see, either by a comma-separated list of
 * names or by finding tiers whose availability metric shows no data in three relative time
 * windows; it also answers the UI tier service. The REST path uses the injected EJB fields and the
 * permissions manager set in the constructor, while the UI methods look their managers up on each
 * call. delete checks permission first, then deleteInternal runs the name pass before the stale
 * pass and joins both summaries into one plain-text body.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.api.apm.infrastructure.TierUiService;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.sun.jersey.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * REST endpoint for bulk tier deletion, and the UI's tier service (a tier's details, properties and
 * contextual logging sessions). One instance serves every request, so nothing per-request is kept
 * in fields.
 */
@Path("/tiers")
@ManagedBean
@Singleton
public class TiersResource implements TierUiService {
	/**
	 * Turns the stale day count into minutes; 3 days gives 3 * 1440 = 4320 minutes.
	 */
	private static final int MINUTES_IN_A_DAY = 60 * 24;
	/**
	 * Window lengths for the first two availability queries in deleteStaleTiers; the third window
	 * comes from the requested days.
	 */
	private static final int MAX_MINUTES_TIME_RANGE_SPECIFIER = 260;
	private static final int MAX_TEN_MINUTES_TIME_RANGE_SPECIFIER = 2940;

    private static final Logger logger = Logger.getLogger(TiersResource.class.getName());

    @EJB
    private IApplicationComponentManager applicationComponentManager;

	@EJB
	private IApplicationManager applicationManager;

	@EJB
	private IMetricQueryManagerInternal metricQueryManager;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManagerInternal;

    /**
     * Not an EJB field; the constructor sets it, either from the Guice injector or from the test
     * constructor.
     */
    private IPermissionsManagerInternal permissionsManager;

    public TiersResource() {
        // Looked up once at construction from the global Guice injector and then kept for all
        // requests to this single instance.
        this.permissionsManager = GuiceEJBInjectorHolder.getInjector().getInstance(IPermissionsManagerInternal.class);
    }

    @VisibleForTesting
    protected TiersResource(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    /**
     * Deletes the tiers with the given names and/or all tiers that have had no availability data
     * for more than the given number of days.
     */
    @DELETE
    public Response delete(@QueryParam("names") String tierNames, @QueryParam("stale") Integer daysStale) throws ServerException {
        // System-role callers skip the check; other callers need CONFIG_COMPONENT on the
        // application entity type, which is given no specific application id.
        if(!UserLoginContext.isSystemRole() &&
                !permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION),
                        PermissionAction.CONFIG_COMPONENT, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return deleteInternal(tierNames, daysStale);
    }

    /**
     * With both parameters the name summary comes first, then a pipe, then the stale summary, e.g.
     * "Tiers deleted by name: [a]|Stale Tiers deleted: [b]". With neither parameter the body is
     * empty and the status is still 200.
     */
    protected Response deleteInternal(String tierNames, Integer daysStale) throws ServerException {
        StringBuilder sb = new StringBuilder();

        if (tierNames != null) {
            sb.append(deleteTiersByName(tierNames));
            // The pipe is added whenever names were given, even when no stale pass follows.
            sb.append("|");
        }

        if (daysStale != null) {
            // daysStale is unboxed to int here, after its null check.
            sb.append(deleteStaleTiers(daysStale));
        }

        return Response.ok(sb.toString()).build();
	}

    private String deleteTiersByName(String tierNames) throws ServerException {
        if (tierNames == null) {
            // A null name list is answered with HTTP 406.
            throw new WebApplicationException(406);
        }

        List<String> deletedTiers = new ArrayList<String>();
        // Names are split on commas without trimming, so "a, b" looks for " b" with a leading
        // space.
        String[] tierArray = tierNames.split(",");
        // The set drops duplicate names, so each name is looked for once.
        Set<String> tierSet = new HashSet<String>(Arrays.asList(tierArray));
        for (Application application : applicationManager.getAllVisibleApplications()) {
            long applicationId = application.getId();
            ApplicationComponent[] tiers = applicationComponentManager.getAllApplicationComponents(applicationId);
            for (ApplicationComponent tier : tiers) {
                if (tierSet.contains(tier.getName())) {
                    long tierId = tier.getId();
                    // Removing the name at its first match means a name shared by tiers in several
                    // applications deletes only the first tier found, in the order the
                    // applications are returned.
                    tierSet.remove(tier.getName());
                    deletedTiers.add(tier.getName());
                    applicationComponentManager.deleteApplicationComponent(tierId);
                }
            }
        }

        // Only names that matched a tier are listed, e.g. "Tiers deleted by name: [web, db]";
        // names that were not found are not reported.
        return "Tiers deleted by name: " + deletedTiers;
    }

    private String deleteStaleTiers(int days) throws ServerException, IllegalStateException {
        // Fewer than 3 days is answered with HTTP 406, so the custom window is at least 3 * 1440 =
        // 4320 minutes.
        if (days < 3) {
            throw new WebApplicationException(406);
        }

        // Kept as a set, so tiers with the same name in different applications appear once in the
        // summary, though each of them is deleted.
        Set<String> deletedTiers = new HashSet<String>();

        TimeRangeSpecifier oneMinuteTimeRangeSpecifier = new TimeRangeSpecifier();
        TimeRangeSpecifier tenMinuteTimeRangeSpecifier = new TimeRangeSpecifier();
        TimeRangeSpecifier customTimeRangeSpecifier = new TimeRangeSpecifier();
        // 260 minutes of one-minute data, 2940 minutes of ten-minute data and the requested number of days
        oneMinuteTimeRangeSpecifier.setDurationInMinutes(MAX_MINUTES_TIME_RANGE_SPECIFIER);
        tenMinuteTimeRangeSpecifier.setDurationInMinutes(MAX_TEN_MINUTES_TIME_RANGE_SPECIFIER);
        // Computed as int; e.g. 7 days gives 7 * 1440 = 10080 minutes.
        customTimeRangeSpecifier.setDurationInMinutes(days * MINUTES_IN_A_DAY);
        // all ranges are relative to now
        oneMinuteTimeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        tenMinuteTimeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        customTimeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        TimeRangeSpecifier[] timeRangeSpecifiers = {oneMinuteTimeRangeSpecifier, tenMinuteTimeRangeSpecifier, customTimeRangeSpecifier};
        // The metadata cache is fetched from the Guice injector on each call rather than injected.
        IMetadataCache entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        for (Application application : applicationManager.getAllVisibleApplications()) {
            long applicationId = application.getId();
            ApplicationComponent[] tiers = applicationComponentManager.getAllApplicationComponents(applicationId);

            // The availability metric id is resolved per application; an application without it is
            // skipped, and none of its tiers are deleted.
            Long metricId = entityCache.getMetricIdByName(applicationId, "Agent|App|Availability");
            if (metricId == null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Metric:Agent|App|Availability unavailable for " + application.getName());
                }
                continue;
            }
            for (ApplicationComponent tier : tiers) {
                boolean toDelete = true;
                // Each tier takes up to three metric queries, one per window, and the loop stops
                // at the first window that keeps the tier.
                for (TimeRangeSpecifier timeRangeSpecifier : timeRangeSpecifiers) {
                    // Queries the availability metric scoped to this one tier over the current
                    // window, without a permission check.
                    final MetricData[] availabilityStatistics =
                            metricQueryManager.getMetricDataNoPermCheck(new long[]{metricId},
                                    new EntityDefinition(EntityType.APPLICATION_COMPONENT, tier.getId()),
                                    timeRangeSpecifier, false);

                    // only one metric was requested
                    if (availabilityStatistics.length != 1)
                        throw new IllegalStateException();

                    if (dontDeleteStaleTier(availabilityStatistics)) {
                        // keep the tier if any time range does not show it as stale
                        toDelete = false;
                        break;
                    }
                }
                // A tier is deleted only when all three windows returned data whose time-slice
                // list is empty.
                if (toDelete) {
                    deletedTiers.add(tier.getName());
                    Long tierId = tier.getId();
                    applicationComponentManager.deleteApplicationComponent(tierId);
                }
            }
        }

        return "Stale Tiers deleted: " + deletedTiers;
    }

    @Override
    public ApplicationComponent getApplicationComponentByComponentId(long tierId) throws ServerException {
        return getComponentManager().getApplicationComponentById(tierId);
    }

    @Override
    public ComponentType[] getAllComponentTypes() throws ServerException {
        return getBean(IComponentTypeManager.class).getAllComponentTypes();
    }

    /**
     * Renames the tier and sets its description; a value not given is left as it is.
     */
    @Override
    public void editTierProperties(long tierId, String newName, String description) throws ServerException {
        // Reads the whole tier, changes only the given fields in memory, then writes the whole
        // object back, even when neither value was given.
        ApplicationComponent tier = getComponentManager().getApplicationComponentById(tierId);
        if (newName != null) {
            tier.setName(newName);
        }
        if (description != null) {
            tier.setDescription(description);
        }
        getComponentManager().updateApplicationComponent(tier);
    }

    /**
     * Starts a contextual logging session of each given request type on the node, for the given
     * number of minutes.
     */
    @Override
    public void startContextualLoggingSession(long nodeId, String[] loggingFilters, long duration) throws ServerException {
        getComponentManager().startContextualLoggingSession(nodeId, loggingFilters, duration);
    }

    @Override
    public ContextualLoggingSession[] getContextualLoggingSessions(long applicationId) throws ServerException {
        return getComponentManager().getContextualLoggingSessions(applicationId);
    }

    /**
     * The UI's tier service methods look their managers up, since the UI application does not inject
     * the fields above.
     */
    private static IApplicationComponentManager getComponentManager() {
        return getBean(IApplicationComponentManager.class);
    }

    /**
     * Resolves a bean by its interface from the global context on every call, with no caching
     * here.
     */
    private static <T> T getBean(Class<T> beanInterface) {
        return ContextImpl.getInstance().getGlobalBeanInstance(beanInterface);
    }

    /**
     * Returns true to keep the tier. A first entry named "METRIC DATA NOT FOUND" keeps it;
     * otherwise any entry with zero time slices marks it stale. E.g. one entry with 5 slices gives
     * true, and one entry with 0 slices gives false.
     */
    private static boolean dontDeleteStaleTier(MetricData[] availabilityStatistics) {
        // Only the first entry's name is tested, and compareTo == 0 is an exact, case-sensitive
        // match.
        if (availabilityStatistics[0].getMetricName().compareTo("METRIC DATA NOT FOUND") == 0) {
            return true;  // this means there was no data posted
        }
        for (MetricData metricData : availabilityStatistics) {
            if (metricData.getDataTimeslices().length == 0) {
                return false; // we found our stale tier
            }
        }
        return true; // some data >0
    }
}
