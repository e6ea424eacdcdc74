/*
 * Manages performance configurations stored behind a remote analytics client, and checks
 * permissions before each read or write. Reads fetch a configuration by id first and then check
 * it, because the check needs its event type and criteria. Paged lists are filtered item by item.
 * Creates and updates run under a per-account lock, where they look up active configurations with
 * the same name, compared without case, and reject duplicates before calling the client. When the
 * controller's RBAC flag is on, a user passes with the analytics admin role or an account-level
 * permission, and must then be able to see the configuration's event type and subtypes.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;
import com.appdynamics.analytics.shared.rest.client.slm.performance.SlmPerfConfigsClient;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.appdynamics.common.util.concurrent.TransientLocks;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsSchemaUtils;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSlmPerformanceConfigManager implements SlmPerformanceConfigManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultSlmPerformanceConfigManager.class);
    /**
     * Locks keyed by account name, so that within this instance the duplicate-name lookup and the
     * following create or update run as one step per account.
     */
    private final TransientLocks<String> configWriteLocks;
    /**
     * Maps each supported internal event type to the criteria field that names its subtype. A key
     * here also marks the event type as supported; "biz_txn_v1" uses "application", whose values
     * are application names and are later turned into ids.
     */
    private static final Map<String, String> EVENT_TYPE_TO_SUB_TYPE = ImmutableMap.<String, String>builder()
            .put("biz_txn_v1", "application")
            .put("log_v1", "sourceType")
            .put("browserrecord", "appkey")
            .put("mobilesnapshot", "appkey")
            .put("mobilecrashreport", "appkey")
            .put("sessionrecord", "appkey")
            .put("mobilesessionrecord", "appkey")
            .put("synthsessionrecord", "appkey")
            .put("iotrecord", "appkey")
            .put("mobilenonfatalissuerecord", "appkey")
            .build();
    private final IAnalyticsClientProvider clientProvider;
    private final IAnalyticsDataAccessManager analyticsDataAccessManager;
    private final BizJourneyManager bizJourneyManager;
    private final IUserAccountManager userAccountManager;
    private final IApplicationManager appManager;
    private final IPermissionsManagerInternal permissionManager;
    private final ControllerFlags.DTO controllerFlags;

    @Inject
    public DefaultSlmPerformanceConfigManager(IAnalyticsClientProvider clientProvider,
                                              IAnalyticsDataAccessManager analyticsDataAccessManager,
                                              BizJourneyManager bizJourneyManager,
                                              IPermissionsManagerInternal permissionManager,
                                              IUserAccountManager userAccountManager,
                                              IApplicationManager appManager,
                                              ControllerFlags.DTO  controllerFlags)

            throws UnauthorizedAccessException, ObjectNotFoundException {
        this.clientProvider = clientProvider;
        this.configWriteLocks = new TransientLocks<>();
        this.analyticsDataAccessManager = analyticsDataAccessManager;
        this.bizJourneyManager = bizJourneyManager;
        this.permissionManager = permissionManager;
        this.userAccountManager = userAccountManager;
        this.appManager = appManager;
        this.controllerFlags = controllerFlags;
    }

    /**
     * Lowercases the name and maps a friendly schema name to its event type through the shared
     * mapping, falling back to the lowercased name, so lookups match the lowercase keys above.
     */
    private String getEsEventTypeFromSchemaName(String schemaName) {
        String normalizedSchemaName = schemaName.toLowerCase();
        return SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.getOrDefault(normalizedSchemaName, normalizedSchemaName);
    }

    @Override
    public PerformanceConfiguration getPerformanceConfiguration(String serviceKey, String perfConfigId) throws ServerException {
        // Fetches before checking because the permission decision depends on the stored
        // configuration's event type, account and criteria.
        PerformanceConfiguration performanceConfiguration = getSlmPerfConfigsClient().getSlmPerfConfig(serviceKey, perfConfigId);
        checkPermissions(performanceConfiguration);
        return performanceConfiguration;
    }

    @Override
    public PaginatedPerformanceConfigurations getPaginatedPerformanceConfigurations(String serviceKey,  String accountName, Boolean active, String configurationName,
                                                                                   Long offset, Integer limit) throws ServerException {
        // The account-level check runs even when the RBAC flag is off, unlike checkPermissions,
        // which then does nothing.
        checkSlmPermission();
        PaginatedPerformanceConfigurations paginatedPerfConfigs = getSlmPerfConfigsClient().getSlmPerfConfigs(
                serviceKey, accountName, active, configurationName, offset, limit
        );

        // With RBAC on, each item is checked on its own and dropped if it fails, so one hidden
        // configuration does not fail the whole page. Totals, offset and links are copied
        // unchanged, so totalResults can exceed the number of visible items.
        if(paginatedPerfConfigs != null && isAnalyticsSlmRbacEnabled()) {
            List<PerformanceConfiguration> visibleConfigs = new ArrayList<>();
            for(PerformanceConfiguration performanceConfiguration : paginatedPerfConfigs.getItems()) {

                try {
                    checkPermissions(performanceConfiguration);
                    visibleConfigs.add(performanceConfiguration);
                } catch (ServerException | RuntimeException e) {
                    log.debug("Unable to display performance configuration [" + performanceConfiguration.getConfigurationName() + "]", e);
                }
            }

            return new PaginatedPerformanceConfigurations(
                    paginatedPerfConfigs.getTotalResults(),
                    paginatedPerfConfigs.getOffset(),
                    paginatedPerfConfigs.getLimit(),
                    paginatedPerfConfigs.getNext(),
                    paginatedPerfConfigs.getPrevious(),
                    visibleConfigs
            );
        }

        return paginatedPerfConfigs;
    }

    @Override
    public PaginatedAuditRecords getPaginatedAuditRecords(String serviceKey, String perfConfigId,
                                                          Long offset, Integer limit) throws ServerException {
        // Audit records are returned only after the configuration they belong to passes the
        // permission check.
        PerformanceConfiguration performanceConfiguration = getSlmPerfConfigsClient().getSlmPerfConfig(serviceKey, perfConfigId);
        checkPermissions(performanceConfiguration);

        return getSlmPerfConfigsClient().getSlmAuditRecords(serviceKey, perfConfigId, offset, limit);
    }

    @Override
    public void updatePerformanceConfig(String serviceKey, long userId, String perfConfigId, PerformanceConfiguration perfConfig) throws ServerException {
        // On update both the stored version and the submitted version must pass, so a user can
        // neither edit a configuration they cannot see nor move one into a scope they lack.
        if(isAnalyticsSlmRbacEnabled()) {
            PerformanceConfiguration existingConfig = getSlmPerfConfigsClient().getSlmPerfConfig(serviceKey, perfConfigId);
            checkPermissions(existingConfig);
        }
        checkPermissions(perfConfig);
        String accountName = perfConfig.getAccountName();
        // The lock key is the account name from the submitted configuration, not from the stored
        // one.
        this.configWriteLocks.lockAndPerform(accountName, () -> {
            String name = perfConfig.getConfigurationName();
            // Goes through this class's own listing method, so the account-level check runs again
            // and, with RBAC on, only configurations visible to the user are compared; offset 1
            // and limit 10000 bound how many same-name matches are examined.
            PaginatedPerformanceConfigurations slmPerfConfigs = this.getPaginatedPerformanceConfigurations(serviceKey, accountName, true, name, 1L, 10000);
            // Skips the configuration being updated by id, so keeping its own name is not a
            // conflict. Otherwise a match without case counts, e.g. "Checkout" against "checkout".
            boolean configWithNameExists = slmPerfConfigs.getItems().stream()
                    .filter(config -> !config.getId().equals(perfConfigId))
                    .anyMatch(config -> config.getConfigurationName().equalsIgnoreCase(name));
            if (configWithNameExists) {
                // An unchecked IllegalArgumentException, thrown from inside the locked section, so
                // the lock call does not complete and no update is sent.
                throw createConfigExistsException(name);
            } else {
                getSlmPerfConfigsClient().updateSlmPerfConfig(serviceKey, userId, perfConfigId, perfConfig);
                // lockAndPerform returns a value, so the update path returns null.
                return null;
            }
        });
    }

    @Override
    public String createPerformanceConfig(String serviceKey, long userId, PerformanceConfiguration perfConfig) throws ServerException {
        checkPermissions(perfConfig);
        String accountName = perfConfig.getAccountName();
        // Returns whatever string the client's create call returns, after the same locked
        // duplicate-name lookup as update.
        return this.configWriteLocks.lockAndPerform(accountName, () -> {
            String name = perfConfig.getConfigurationName();
            PaginatedPerformanceConfigurations slmPerfConfigs = this.getPaginatedPerformanceConfigurations(serviceKey, accountName, true, name, 1L, 10000);
            boolean configWithNameExists = slmPerfConfigs.getItems().stream()
                    .anyMatch(config -> config.getConfigurationName().equalsIgnoreCase(name));
            if (configWithNameExists) {
                throw createConfigExistsException(name);
            } else {
                return getSlmPerfConfigsClient().createSlmPerfConfig(serviceKey, userId, perfConfig);
            }
        });
    }

    @Override
    public SlmRecordsQueryResponse querySlmRecords(
            String serviceKey,
            DateTime startDateTime,
            DateTime endDateTime,
            String accountName,
            String whereClause,
            PerformanceConfiguration performanceConfiguration
    ) throws ServerException {
        // Checks the configuration object passed in by the caller; the query itself uses only the
        // separate account name and where clause.
        checkPermissions(performanceConfiguration);
        return getSlmPerfConfigsClient().querySlmRecords(serviceKey, startDateTime, endDateTime, accountName, whereClause);
    }

    @Override
    public PaginatedSlmJobHistory getSlmJobHistories(String serviceKey, String perfConfigId, SlmRecordType slmRecordType,
                                                     DateTime reportStartTime, DateTime reportEndTime,
                                                     long offset, int limit) throws ServerException {
        // Same fetch-then-check order as the other id-based reads; the job history is requested
        // only after the check passes.
        PerformanceConfiguration performanceConfiguration = getSlmPerfConfigsClient().getSlmPerfConfig(serviceKey, perfConfigId);
        checkPermissions(performanceConfiguration);
        return getSlmPerfConfigsClient().getSlmJobHistories(serviceKey, perfConfigId, slmRecordType, reportStartTime, reportEndTime, offset, limit);
    }

    /**
     * Checks if the user is allowed to access analytics resources or perform actions based on the given existing entity.
     * The entity whose permission is being checked can be either new or an existing entity.
     *
     */
    @VisibleForTesting
    void checkPermissions(PerformanceConfiguration configuration) throws ServerException {
        // When the RBAC flag is off this method returns without any check.
        if(isAnalyticsSlmRbacEnabled()) {
            checkSlmPermission();

            // A false result becomes a PermissionException naming the configuration, while
            // exceptions from the nested checks propagate unchanged.
            boolean hasPermission = hasRequiredPermissions(configuration);
            if(!hasPermission) {
                throw new PermissionException("Permission denied for configuration [" + configuration.getConfigurationName() + "]");
            }
        }
    }

    private boolean isAnalyticsSlmRbacEnabled() {
        return controllerFlags.isAnalyticsFeaturesRbacEnabled();
    }

    private void checkSlmPermission() throws ServerException {
        // Users with the analytics admin role skip the account-level permission. Everyone else
        // needs ANALYTICS_MANAGE_EXPERIENCE_LEVEL_CONFIG on the account entity with id 0, and
        // checkPermission decides the outcome.
        if(bizJourneyManager.checkIsAnalyticsAdminRoleAssigned()) return;
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, 0L),
                PermissionAction.ANALYTICS_MANAGE_EXPERIENCE_LEVEL_CONFIG,
                true);
    }

    /**
     * Checks whether the user has permission to the event type and subtypes of the given configuration.
     *
     * <ul>
     *   <li> Users with access to all event types are always allowed.
     *   <li> Unsupported event types are denied.
     *   <li> Biz journey event types are checked by the biz journey manager.
     *   <li> For any other event type, the user needs access filters for that event type. The user can manage the
     *        entity only if one of the following is true. Otherwise, permission is denied.
     *       <ul>
     *         <li> The access filters allow all subtypes for that event type.
     *         <li> The criteria restrict the subtype with == or in, and every required subtype is visible to the user.
     *       </ul>
     *   </ul>
     *
     */
    @VisibleForTesting
    boolean hasRequiredPermissions(PerformanceConfiguration configuration) throws ServerException {
        EventAccessPermissions assignedPermissions = analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
        // Access to all internal, all custom and all biz journey event types grants everything
        // without looking at the configuration.
        if(hasPermissionsToAllEventTypes(assignedPermissions)) return true;

        String eventType = configuration.getEventType();
        // The stored event type may be a friendly schema name; it is normalized before any lookup.
        eventType = getEsEventTypeFromSchemaName(eventType);

        final Account account = userAccountManager.getCurrentAccountDTO();
        String accessKey = account.getAccessKey();
        String accountName = configuration.getAccountName();

        // The biz journey lookup combines the configuration's account name with the current
        // account's access key.
        boolean isBizJourneyEventType = bizJourneyManager.isBizJourneyEventType(eventType, accountName, accessKey);
        boolean isSupportedInternalEventType = EVENT_TYPE_TO_SUB_TYPE.containsKey(eventType);

        // Custom event types pass this gate but have no entry in the subtype map, so their subType
        // below is null.
        if(!isSupportedInternalEventType && !AnalyticsSchemaUtils.isCustomEventType(eventType) && !isBizJourneyEventType) {
            // Unsupported/Invalid internal event type. Let one of the admin users
            // create these entities.
            log.debug("RBAC for XLM not supported on event type [{}]", eventType);
            return false;
        }

        if(isBizJourneyEventType) {
            // checkBizJourneyPermission runs first and can throw; visibility of the definition
            // then decides the result.
            bizJourneyManager.checkBizJourneyPermission();
            return bizJourneyManager.isBizJourneyDefinitionVisible(eventType, assignedPermissions, accountName, accessKey);
        }

        // Null for custom event types, which makes isVisibleConfiguration deny them when filters
        // exist for the type.
        String subType = EVENT_TYPE_TO_SUB_TYPE.get(eventType);

        // Get the event access filters
        Map<String, Map<String, Set<String>>> eventAccessFilters = assignedPermissions.getEventAccessFilters();
        // An event type absent from the user's filters is denied outright, as is any type when the
        // filter map is null.
        if( eventAccessFilters != null && eventAccessFilters.containsKey(eventType)) {
            // Get allowed subtypes for an event type
            Map<String, Set<String>> allowedSubTypes = eventAccessFilters.getOrDefault(eventType, Collections.emptyMap());
            // An empty subtype map for a permitted event type means the user is not restricted to
            // any subtypes.
            if (allowedSubTypes.isEmpty()) {
                // can access all subtypes
                return true;
            }

            String criteria = configuration.getCriteria();
            // A null or empty criteria string means the configuration covers every subtype, which
            // the user's subtype filters forbid.
            if(StringUtils.isEmpty(criteria)) {
                // User is trying to manage all subtypes, which is of course disallowed when there
                // are filters present
                log.debug("Required permission for all subtypes for event type [{}]", eventType);
                return false;
            }

            // build filters from canned criteria filters
            List<SlmFilter> filters = SlmMapper.whereClauseToFilters(criteria);
            return isVisibleConfiguration(configuration, eventType, subType, allowedSubTypes, filters);
        } else {
            log.debug("Permission denied for event type [{}]", eventType);
            return false;
        }
    }

    /*
    Check if canned filters are supported i.e.
    1. filter contains subType as LHS
    2. operator is == or in
    and required sub types are present in the allowed sub types
    */
    private boolean isVisibleConfiguration(
            PerformanceConfiguration configuration,
            String eventType,
            String subType,
            Map<String, Set<String>> allowedSubTypes,
            List<SlmFilter> filters
    ) {
        // Keeps only filters on the subtype field. With a null subType, as for custom event types,
        // nothing matches and the result is false.
        List<SlmFilter> requiredSubTypes = filters.stream().filter(
                st -> st.getLhs().equals(subType)
        ).collect(Collectors.toList());

        // Criteria that never restrict the subtype cover every subtype, so they are denied.
        if (requiredSubTypes.isEmpty()) {
            return false;
        }

        // Biz journey and slm both support app names as sub type values
        // but the app id is in the allowed sub types set
        // Need to convert the app name to an id
        requiredSubTypes = buildSimilarFiltersWithIdsIfNecessary(eventType, requiredSubTypes);

        // Builds a set of the required sub types
        Set<String> requiredSubTypeValues = Sets.newHashSet();
        for (SlmFilter filter : requiredSubTypes) {
            Operator operator = filter.getOperator();
            // A subtype filter with any other operator, such as NOT_EQUALS, denies, since only ==
            // and in name a bounded set of values.
            if (!operator.equals(Operator.EQUALS) && !operator.equals(Operator.IN)) {
                return false;
            }

            requiredSubTypeValues.addAll(filter.getRhs());
        }

        // Allowed values for business transactions are stored under "applicationId", matching the
        // key the converted filters use.
        String updatedSubType = "application".equals(subType) ? "applicationId" : subType;
        // Single quotes are stripped from allowed values, e.g. "'12'" becomes "12", so they
        // compare with the plain required values.
        Set<String> allowedSubTypeValues = allowedSubTypes.getOrDefault(updatedSubType, Collections.emptySet())
                .stream()
                .map(value -> value.replace("'", ""))
                .collect(Collectors.toSet());
        // Every required value must be allowed, e.g. required {"12", "15"} with allowed {"12"} is
        // denied.
        if (!allowedSubTypeValues.containsAll(requiredSubTypeValues)) {
            log.debug("Configuration [{}] is not visible as it contains impermissible subtypes. ", configuration.getConfigurationName());
            return false;
        }

        return true;
    }

    private List<SlmFilter> buildSimilarFiltersWithIdsIfNecessary(String eventType, List<SlmFilter> requiredSubTypesName) {
        // Only "biz_txn_v1", or a null event type, gets name-to-id conversion; every other type
        // keeps its filters as they are.
        if (eventType != null && !eventType.equals("biz_txn_v1")) {
            return requiredSubTypesName;
        }

        List<SlmFilter> filterWithIds = new ArrayList<>(requiredSubTypesName.size());
        // One list collects the ids from every filter and becomes the rhs of each new filter. The
        // caller takes the union of all rhs values, so the checked set holds each resolved id.
        List<String> appIds = new ArrayList<>();
        for (SlmFilter filter : requiredSubTypesName) {
            for (String appName : filter.getRhs()) {
                // Ids are turned into strings, e.g. 42 becomes "42", to match the string values in
                // the allowed set.
                appIds.add(String.valueOf(getApplicationId(appName)));
            }
            // Build same filter but with app ids
            SlmFilter filterWithId = new SlmFilter()
                    .setLhs("applicationId")
                    .setOperator(filter.getOperator())
                    .setRhs(appIds);
            filterWithIds.add(filterWithId);
        }

        return filterWithIds;
    }

    private long getApplicationId(String appName) {
        Application application;
        try {
            application = this.appManager.getApplicationByName(appName);
        } catch (ServerException e) {
            // Wrapped as unchecked so it can be thrown from inside the stream-free loop of the
            // filter conversion without a checked signature.
            throw new RuntimeException(e);
        }

        // An unknown name fails with a NullPointerException here rather than being treated as "no
        // permission".
        Preconditions.checkNotNull(application, "Cannot find application with name + [" + appName + "].");
        return application.getId();
    }

    private boolean hasPermissionsToAllEventTypes(EventAccessPermissions assignedPermissions) throws ServerException {
        // All three forms of blanket access are required; access to all internal types alone is
        // not enough.
        return assignedPermissions.isAccessToAllInternalEventTypes() && assignedPermissions.isAccessToAllCustomEventTypes()
                && bizJourneyManager.hasAccessToAllBizJrnEventTypes(assignedPermissions);
    }

    private SlmPerfConfigsClient getSlmPerfConfigsClient() {
        // The client is fetched from the provider on each call instead of being kept in a field.
        return clientProvider.getSlmPerfConfigsClient();
    }

    private IllegalArgumentException createConfigExistsException(String configurationName) {
        // Built but not thrown here; callers throw it from inside the locked section.
        return new IllegalArgumentException("XLM configuration with name " + configurationName + " already exists.");
    }

}
