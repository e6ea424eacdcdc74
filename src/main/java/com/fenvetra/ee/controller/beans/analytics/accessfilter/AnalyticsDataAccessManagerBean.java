/*
 * Works out which analytics events the current user may see, and removes an account's stored
 * access records. A user holding the account's read-only Analytics Administrator role, directly or
 * through a group, gets full access and no filters. Anyone else gets the union of the records
 * IAnalyticsAccessFilterManager returns for all their roles. Each all-access flag is set in the
 * result if any record sets it, and filters are merged per event type into sets of values keyed by
 * field name, all returned as an EventAccessPermissions.
 */
package com.fenvetra.ee.controller.beans.analytics.accessfilter;

import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SearchFilter;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsAccessFilterManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsDataAccessEntity;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IAnalyticsDataAccessManager.class})
@PermitAll
@Interceptors({GuiceInterceptor.class})
public class AnalyticsDataAccessManagerBean extends AControllerSessionBean implements IAnalyticsDataAccessManager {



    private static final Logger log = LoggerFactory.getLogger(AnalyticsDataAccessManagerBean.class);

    @EJB
    private IUserManager userMgr;

    @EJB
    private IAnalyticsAccessFilterManager accessFilterManager;

    @EJB
    private IAccountRoleManager accountRoleManager;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;



    /**
     * Gets the total access and access filters for the current account and current user. Admins and users with total access get
     * acess to everything. Users with non-admin roles get access to event types and access filters related to the event types
     * as per the filters.
     *
     * @return EventAccessPermissions
     * @throws ServerException exception
     */
    @Override
    public EventAccessPermissions getDataAccessDetailsForCurrentUser() throws ServerException {

        // The admin check runs first; for admins, no stored records are read at all.
        boolean isAdmin = isCurrentUserAnalyticsAdmin();

        if (isAdmin) {
            // when admins return total access
            return new EventAccessPermissions(true, true, new HashMap<>());
        } else {
            return getNonAdminEventPermissions();
        }
    }

    @Override
    public void deleteAllForAccount(long accountId) throws ServerException {

        // Collects the ids of every access record owned by the account and passes them to
        // DeleteEntitiesHelper; this method makes no permission check.
        List<Long> dataAccessIds = getEntityManager()
                .createQuery("SELECT ada.id FROM AnalyticsDataAccessEntity ada WHERE ada.account.id = :accountId", Long.class)
                .setParameter("accountId", accountId)
                .getResultList();
        deleteEntitiesHelper.deleteEntities(AnalyticsDataAccessEntity.class, dataAccessIds, getEntityManager());
    }

    private EventAccessPermissions getNonAdminEventPermissions() throws ServerException {
        // get all data access for all roles asigned to user and groups.
        AnalyticsDataAccess[] analyticsDataAccessArr = accessFilterManager.getAllAnalyticsDataAccessForUser();

        // The flags combine with OR across roles: one record granting all internal or all custom
        // event types is enough.
        boolean canAccessAllInternalEventTypes = canAccessAllInternalEventTypes(analyticsDataAccessArr);

        boolean canAccessAllCustomEventTypes = canAccessAllCustomEventTypes(analyticsDataAccessArr);

        // key = eventType, value= individual access filters
        Map<String, Map<String, Set<String>>> accessFilters = getIndividualDataAccessFilters(analyticsDataAccessArr);

        return new EventAccessPermissions(canAccessAllInternalEventTypes, canAccessAllCustomEventTypes, accessFilters);
    }

    // Builds eventType, then fieldName, then values. Example: role A allows "tx" with field "app"
    // = {a}, and role B allows "tx" with "app" = {b} and "tier" = {t}. The result is tx -> {app ->
    // {a, b}, tier -> {t}}. Records with null or empty filter arrays add nothing.
    private Map<String, Map<String, Set<String>>> getIndividualDataAccessFilters(AnalyticsDataAccess[] analyticsDataAccessArr) {
        Map<String, Map<String, Set<String>>> eventTypeAccessMap = new HashMap<>();
        for (AnalyticsDataAccess dataAccess : analyticsDataAccessArr) {
            EventAccessFilter[] eventAccessFilters = dataAccess.getEventAccessFilters();
            if (eventAccessFilters != null && eventAccessFilters.length > 0) {
                for (EventAccessFilter accessFilter : eventAccessFilters) {
                    // Event-type keys match exactly, so case matters. The map is put back each
                    // time, so a type's first filter creates its entry even when that filter adds
                    // no fields.
                    Map<String, Set<String>> existingMap = eventTypeAccessMap.getOrDefault(accessFilter.getEventType(), new HashMap<>());
                    mergeFieldNamesWithValues(existingMap, getFieldMapFromFilter(accessFilter));
                    eventTypeAccessMap.put(accessFilter.getEventType(), existingMap);
                }
            }
        }
        return eventTypeAccessMap;
    }

    // Unions each field's values into the existing set, creating the set when absent; sets only
    // grow.
    private void mergeFieldNamesWithValues(Map<String, Set<String>> existingMap, Map<String, Set<String>> foundMap) {
        for (Map.Entry<String, Set<String>> entry : foundMap.entrySet()) {
            Set<String> existingFieldValues = existingMap.getOrDefault(entry.getKey(), new HashSet<>());
            existingFieldValues.addAll(entry.getValue());
            existingMap.put(entry.getKey(), existingFieldValues);
        }
    }

    // Null search filters give an empty map, but the caller still records the event type. A field
    // listed twice in one filter gets its values unioned, and a field with no values still appears
    // with an empty set.
    private Map<String, Set<String>> getFieldMapFromFilter(EventAccessFilter accessFilter) {
        Map<String, Set<String>> fieldNamesToFieldValues = new HashMap<>();
        SearchFilter[] searchFilters = accessFilter.getSearchFilters();
        if(searchFilters != null) { //eventType filter
            for (SearchFilter searchFilter : searchFilters) {
                String fieldName = searchFilter.getFieldName();
                String[] filterValues = searchFilter.getValues();
                Set<String> fieldValues = fieldNamesToFieldValues.getOrDefault(fieldName, new HashSet<>());
                if (filterValues != null && filterValues.length > 0) {
                    fieldValues.addAll(Arrays.asList(filterValues));
                }
                fieldNamesToFieldValues.put(fieldName, fieldValues);
            }
        }

        return fieldNamesToFieldValues;
    }

    private boolean canAccessAllCustomEventTypes(AnalyticsDataAccess[] dataAccessArray) {
        for (AnalyticsDataAccess analyticsDataAccess : dataAccessArray) {
            if (analyticsDataAccess.isAccessToAllCustomEventTypes()) return true;
        }
        return false;
    }

    private boolean canAccessAllInternalEventTypes(AnalyticsDataAccess[] dataAccessArray) {
        for (AnalyticsDataAccess analyticsDataAccess : dataAccessArray) {
            if (analyticsDataAccess.isAccessToAllInternalEventTypes()) return true;
        }
        return false;
    }

    // If the account has no read-only role named "Analytics Administrator", no one is treated as
    // admin here.
    private boolean isCurrentUserAnalyticsAdmin() throws ServerException {
        User currentUser = userMgr.getCurrentUser();
        Long analyticsAdminRoleId = getAnalyticsAdminAccountRoleIdForCurrentAccount();
        // no read-only analytics admin role in this account
        if (analyticsAdminRoleId == null) {
            return false;
        }
        // Direct roles are checked first, so groups are fetched only when that check fails.
        return isUserAssignedAnalyticsAdmin(currentUser, analyticsAdminRoleId) ||
                isUserAssignedAnalyticsAdminThroughGroups(currentUser, analyticsAdminRoleId);
    }

    private boolean isUserAssignedAnalyticsAdmin(User user, long analyticsAdminRoleId) {
        long[] userAccountRoles = user.getAccountRoleIds();
        for (long userAccountRoleId : userAccountRoles) {
            if (analyticsAdminRoleId == userAccountRoleId) {
                return true;
            }
        }
        return false;
    }

    private boolean isUserAssignedAnalyticsAdminThroughGroups(User user, long analyticsAdminRoleId) throws ServerException {
        for (Group group : userMgr.getGroupsForUser(user.getId())) {
            for (long roleId : group.getAccountRoleIds()) {
                if (analyticsAdminRoleId == roleId) {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns the role id or null. A role with that name that is not read-only is ignored.
    private Long getAnalyticsAdminAccountRoleIdForCurrentAccount() throws ServerException {
        Long adminRoleId = null;
        AccountRole analyticsAdminRole = accountRoleManager.getAccountRoleByName("Analytics Administrator");
        if (analyticsAdminRole != null && analyticsAdminRole.isReadonly()) {
            adminRoleId = analyticsAdminRole.getId();
        }
        return adminRoleId;
    }

}
