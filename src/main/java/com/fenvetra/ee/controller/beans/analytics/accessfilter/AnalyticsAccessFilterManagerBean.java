/*
 * Stores and reads analytics data access settings per account role. Each setting is an
 * AnalyticsDataAccess DTO persisted as an AnalyticsDataAccessEntity and looked up by role id.
 * Saving checks permission, validates the DTO and fills in default names, deletes the role's
 * existing record and creates a new one, so each role is meant to keep a single record. Every read
 * goes through getAccessFiltersByRole. The per-role read turns the read-only Analytics
 * Administrator role into full access and drops filters for event types reported by
 * BizJourneyManager. The per-user read collects the records for roles held directly and through
 * groups.
 */
package com.fenvetra.ee.controller.beans.analytics.accessfilter;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SearchFilter;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsAccessFilterManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.analytics.AnalyticsDataAccessEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IAnalyticsAccessFilterManager.class})
@PermitAll
@Interceptors({GuiceInterceptor.class})
public class AnalyticsAccessFilterManagerBean extends AConfigObjectPersistorBean<AnalyticsDataAccess, AnalyticsDataAccessEntity>
        implements IAnalyticsAccessFilterManager {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsAccessFilterManagerBean.class);

    @EJB
    private IUserManager userMgr;

    @EJB
    private IAccountRoleManager accountRoleManager;

    @EJB
    private IAccountManagerInternal accountManagerInternal;

    @Inject
    private BizJourneyManager bizJourneyManager;

    // Bulk JPQL delete of every record tied to a role. The string is split across two lines but
    // joins to "a.accountRole.id".
    private static final String DELETE_ACCESS_FILTERS_FOR_ROLE = "delete from AnalyticsDataAccessEntity a WHERE a" +
            ".accountRole.id=:accountRoleId";

    // Selects all records for a role; getAccessFiltersByRole keeps only the first result.
    private static final String ACCESS_FILTERS_FOR_ROLE = "from AnalyticsDataAccessEntity a WHERE a.accountRole.id=:accountRoleId";


    /**
     * Saves the AnalyticsDataAccess. This will override the previous access filters attached to that role.
     *
     * @param analyticsDataAccess data access filters that are to be attached to the role
     * @return AnalyticsDataAccess
     * @throws ServerException exception
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess analyticsDataAccess) throws ServerException {

        // Requires the ANALYTICS_MANAGE_ACCESS_FILTERS permission on the account before any
        // validation or write.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_ACCESS_FILTERS, true);

        // Throws on a null DTO, a null role id or malformed filters, and fills in missing names in
        // place, so the default names are persisted and returned.
        validateDTO(analyticsDataAccess);

        // check if the object exists or not
        AnalyticsDataAccess existingDto = this.getAccessFiltersByRole(analyticsDataAccess.getAccountRoleId());
        // Replaces rather than merges: the role's old record is deleted, and delete repeats the
        // permission check. If several records exist, only the first one found is removed here.
        if (existingDto != null) {
            delete(existingDto.getId());
        }

        // create new object
        final AnalyticsDataAccessEntity entity = this.createConfigEntity(analyticsDataAccess);
        // Writes the pending delete and insert to the database before populate is called with the
        // DTO.
        this.getEntityManager().flush();
        entity.populate(analyticsDataAccess);

        // return updated dto object
        return analyticsDataAccess;
    }

    // A null filter array is allowed and skips filter checks. For role 7, a missing name becomes
    // "AnalyticsDataAccess for account role id: 7".
    private void validateDTO(AnalyticsDataAccess dto) {
        if (dto == null) {
            throw new NullArgumentException("AnalyticsDataAccess: dto found null");
        }
        if (dto.getAccountRoleId() == null) {
            throw new NullArgumentException("AnalyticsDataAccess: Account Role Id found null");
        }
        if (dto.getEventAccessFilters() != null) {
            for (EventAccessFilter eventAccessFilter : dto.getEventAccessFilters()) {
                validateEventAccessFilter(eventAccessFilter);
            }
        }
        if (dto.getName() == null) {
            dto.setName("AnalyticsDataAccess for account role id: " + dto.getAccountRoleId());
        }
    }

    // Throws NullArgumentException for a null filter, event type or field name, and
    // IllegalArgumentException for a search filter with null or empty values. Missing names get
    // defaults, e.g. event type "log" gives "EventAccessFilter for eventType: log".
    private void validateEventAccessFilter(EventAccessFilter eventAccessFilter) {
        if (eventAccessFilter == null) {
            throw new NullArgumentException("EventAccessFilter: dto found null");
        }
        if (eventAccessFilter.getEventType() == null) {
            throw new NullArgumentException("EventAccessFilter: EventType found null");
        }
        if (eventAccessFilter.getSearchFilters() != null) {
            for (SearchFilter searchFilter : eventAccessFilter.getSearchFilters()) {
                if (searchFilter.getFieldName() == null) {
                    throw new NullArgumentException("SearchFilter: FieldName found null");
                }
                if (searchFilter.getValues() == null || searchFilter.getValues().length == 0) {
                    throw new IllegalArgumentException("SearchFilter: values found null or empty");
                }
                if (searchFilter.getName() == null) {
                    searchFilter.setName("SearchFilter for field: " + searchFilter.getFieldName());
                }
            }
        }
        if (eventAccessFilter.getName() == null) {
            eventAccessFilter.setName("EventAccessFilter for eventType: " + eventAccessFilter.getEventType());
        }
    }

    /**
     * Gets the access filters associated with <code>accountRoleId</code>
     *
     * @param accountRoleId id of the role
     * @return access filters associated with <code>accountRoleId</code> and if none found an empty set of filters
     * @throws ServerException server exception
     */
    @Override
    public AnalyticsDataAccess getAnalyticsDataAccessForRole(long accountRoleId) throws ServerException {
        // An unknown role id returns null, not an empty filter set.
        AccountRole accountRole = getAccountRoleManager().getAccountRoleById(accountRoleId);
        if (accountRole == null) {
            return null;
        }

        // If the account role is ANALYTICS ADMIN then set access filters as total access to all event types.

        if(accountRole.isReadonly() && accountRole.getName().equals("Analytics Administrator")) {
            // Only a read-only role named exactly "Analytics Administrator" gets this full-access
            // DTO. It is built in memory, ignores any stored record and leaves the filter array
            // unset.
            AnalyticsDataAccess analyticsDataAccess = new AnalyticsDataAccess();
            analyticsDataAccess.setAccessToAllCustomEventTypes(true);
            analyticsDataAccess.setAccessToAllInternalEventTypes(true);
            analyticsDataAccess.setAccountRoleId(accountRoleId);
            return analyticsDataAccess;
        }

        // A role with no stored record gets an empty filter array, and its all-access flags stay
        // at the DTO defaults.
        AnalyticsDataAccess analyticsDataAccessForRole = getAccessFiltersByRole(accountRoleId);
        if (analyticsDataAccessForRole == null) {
            analyticsDataAccessForRole = new AnalyticsDataAccess();
            analyticsDataAccessForRole.setAccountRoleId(accountRoleId);
            analyticsDataAccessForRole.setEventAccessFilters(new EventAccessFilter[0]);
        } else if (analyticsDataAccessForRole.getEventAccessFilters() != null){
            // Filters whose event type BizJourneyManager lists are hidden from this view. If that
            // lookup throws a RuntimeException, the unfiltered array is kept and only a debug line
            // is logged; a ServerException still propagates.
            try {
                EventAccessFilter[] eventAccessFilter = getAllNonBizJourneyEventAccessFilter(analyticsDataAccessForRole.getEventAccessFilters());
                analyticsDataAccessForRole.setEventAccessFilters(eventAccessFilter);
            } catch (RuntimeException e) {
                log.debug("Failed to remove Biz Journey Event Access Filters.");
            }
        }

        return analyticsDataAccessForRole;
    }

    /**
     * gets all analytics data access filters for current user (combination of user's and groups)
     *
     * @return empty array when no filters found
     * @throws ServerException exception
     */
    @Override
    public AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() throws ServerException {

        // Role ids are the user's own plus every group's, with no de-duplication, so a role held
        // both ways is queried and returned twice.
        final User currentUser = userMgr.getCurrentUser();

        long[] allAccountRoles = currentUser.getAccountRoleIds();

        final Group[] groups = this.userMgr.getGroupsForUser(currentUser.getId());
        for (Group group : groups) {
            allAccountRoles = ArrayUtils.addAll(allAccountRoles, group.getAccountRoleIds());
        }
        List<AnalyticsDataAccess> analyticsDataAccesses = new ArrayList<>();

        // Roles without a stored record are skipped. Unlike getAnalyticsDataAccessForRole, there
        // is no admin shortcut and no getAllNonBizJourneyEventAccessFilter step here.
        for (long roleId : allAccountRoles) {
            log.debug("Fetching access filters for role id [{}]", roleId);
            AnalyticsDataAccess analyticsDataAccess = this.getAccessFiltersByRole(roleId);
            if (analyticsDataAccess != null) {
                analyticsDataAccesses.add(analyticsDataAccess);
            }
        }

        return analyticsDataAccesses.toArray(new AnalyticsDataAccess[0]);
    }

    // Returns the DTO of the first record for the role, or null. Extra records only log a warning,
    // and since the query has no ordering, which record comes first is not fixed.
    @VisibleForTesting
    AnalyticsDataAccess getAccessFiltersByRole(long accountRoleId) throws ServerException {
        List<AnalyticsDataAccessEntity> analyticsDataAccessEntities = getEntityManager()
                .createQuery(ACCESS_FILTERS_FOR_ROLE).setParameter("accountRoleId", accountRoleId)
                .getResultList();

        if (analyticsDataAccessEntities != null && analyticsDataAccessEntities.size() > 0) {
            if (analyticsDataAccessEntities.size() > 1) {
                log.warn("Found more than one DataAccess entities for role [{}]", accountRoleId);
            }
            return analyticsDataAccessEntities.get(0).doToDTO();
        }
        return null;
    }

    // Permission-checked delete by record id, also called from saveAnalyticsDataAccess.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(long id) throws ServerException {
        this.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_ACCESS_FILTERS, true);
        this._delete(id);
    }

    /**
     * removes all analytics data accesses for a role
     *
     * @param accountRoleId account role id
     * @throws ServerException exception
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAnalyticsDataAccessForRole(long accountRoleId) throws ServerException {

        // A caller with a directly assigned role named "Account Administrator" skips the
        // permission check; group roles are not considered. The loop looks roles up one by one and
        // stops at the first match.
        boolean isAccountAdministrator = false;

        for(long accountId: userMgr.getCurrentUser().getAccountRoleIds()) {
            AccountRole accountRole = accountRoleManager.getAccountRoleById(accountId);
            if(accountRole.getName().equals("Account Administrator")) {
                isAccountAdministrator = true;
                break;
            }
        }

        if(!isAccountAdministrator) {
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_MANAGE_ACCESS_FILTERS, true);
        }
        // Bulk delete of every record for the role, so duplicates from earlier saves are removed
        // too. As a JPQL bulk delete, it does not go through the persistence context.
        getEntityManager().createQuery(DELETE_ACCESS_FILTERS_FOR_ROLE).setParameter("accountRoleId", accountRoleId)
                .executeUpdate();
    }

    IAccountRoleManager getAccountRoleManager() {
        return accountRoleManager;
    }

    IAccountManagerInternal getAccountManagerInternal() {
        return accountManagerInternal;
    }

    BizJourneyManager getBizJourneyManager() {
        return bizJourneyManager;
    }

    @VisibleForTesting
    EventAccessFilter[] getAllNonBizJourneyEventAccessFilter(EventAccessFilter[] eventAccessFilters)
            throws ServerException {
        // The current account's global name and access key are passed to BizJourneyManager to get
        // the event types to exclude.
        String accountName = getAccountManagerInternal().getCurrentAccountKeysInfo().getGlobalAccountName();
        String accessKey = getAccountManagerInternal().getCurrentAccountKeysInfo().getAccessKey();

        List<String> bizJourneyEventTypes = getBizJourneyManager().getBizOutcomeEventTypes(accountName, accessKey);
        // Both sides are lower-cased, so matching ignores case: a filter for "Orders" is dropped
        // when the list holds "orders". The remaining filters keep their order.
        Set<String> bizJrnEventTypesLowerCased = bizJourneyEventTypes
                .stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());

        return Arrays.stream(eventAccessFilters)
                .filter(eventAccessFilter ->
                        !bizJrnEventTypesLowerCased.contains(eventAccessFilter.getEventType().toLowerCase()))
                .toArray(EventAccessFilter[]::new);
    }
}
