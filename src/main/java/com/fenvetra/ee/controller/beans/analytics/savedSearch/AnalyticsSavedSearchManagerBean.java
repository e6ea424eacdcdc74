/*
 * Stores and manages analytics saved searches as persisted config entities, on top of a generic
 * persistor base class that supplies entity creation, update, lookup and deletion. Create and
 * update check a permission, validate the dto, and require that its searchName is not taken by
 * another search before persisting. They then copy entity state back into the dto they return.
 * Deletes also bulk-remove permission rows for the deleted ids, and an account-wide purge removes
 * both saved searches and analytics dashboards. Reads go through the base class under the
 * ANALYTICS_DASHBOARD entity type.
 */
package com.fenvetra.ee.controller.beans.analytics.savedSearch;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.AnalyticsDashboardEntity;
import com.fenvetra.ee.controller.entity.AnalyticsSavedSearchEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@Stateless
@Local({IAnalyticsSavedSearchManager.class})
@PermitAll
@Interceptors({GuiceInterceptor.class})
public class AnalyticsSavedSearchManagerBean
        extends AConfigObjectPersistorBean<AnalyticsSavedSearch, AnalyticsSavedSearchEntity>
        implements IAnalyticsSavedSearchManager {

    // JPQL bulk delete of permission rows for a list of ids. The entity type matches
    // EntityType.ANALYTICS_DASHBOARD, which the per-search permission checks below use, so these
    // rows are the saved searches' permissions. As a bulk statement it bypasses the persistence
    // context.
    static final String DELETE_PERMISSIONS_FOR_SAVED_SEARCHES =
            "delete from PermissionEntity perm where perm.entityType = 'ANALYTICS_DASHBOARD' AND perm.entityId in (:entityIds)";

    // Used only by deleteAllForAccount, to remove entities by id list.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsSavedSearch createAnalyticsSavedSearch(AnalyticsSavedSearch dto) throws ServerException {
        // Creation is checked against the account rather than against a single search.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ANALYTICS_CREATE_DASHBOARD, true);
        validateDTO(dto);
        // true means any existing row with this searchName rejects the create.
        verifySearchNameNotInUse(dto, true /* isNewSearch */);
        AnalyticsSavedSearchEntity entity = createConfigEntity(dto);

        // Flushing sends the pending insert to the database now, so a database failure is raised
        // inside this call rather than at commit, before populate runs.
        getEntityManager().flush();

        // populate is called with the dto, which is then returned to the caller.
        entity.populate(dto);
        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsSavedSearch[] createAnalyticsSavedSearches(AnalyticsSavedSearch[] dto) throws ServerException {
        // Each element goes through the full single create, including its own permission check and
        // flush. A later element whose searchName matches an earlier one is therefore found by the
        // name query and rejected, and the first failure stops the loop with an exception.
        for (AnalyticsSavedSearch savedSearch: dto) {
            createAnalyticsSavedSearch(savedSearch);
        }
        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsSavedSearch updateAnalyticsSavedSearch(AnalyticsSavedSearch dto) throws ServerException {
        // Validation runs before the permission check, so a null dto raises
        // IllegalObjectStateException instead of failing on dto.getId().
        validateDTO(dto);
        checkPermission(new EntityDefinition(EntityType.ANALYTICS_DASHBOARD, dto.getId()), PermissionAction.EDIT, true);
        // false lets the search keep its own current name.
        verifySearchNameNotInUse(dto, false /* isNewSearch */);
        AnalyticsSavedSearchEntity entity = updateConfigEntity(dto);
        entity.populate(dto);

        return dto;
    }

    // Checks presence only: the dto, name, searchName, adqlQueries, viewMode and searchMode must
    // be non-null, and adqlQueries must not be empty. An empty string still passes.
    private void validateDTO(AnalyticsSavedSearch savedSearchDTO) throws ServerException {
        if (null == savedSearchDTO) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search is null");
        }
        if (null == savedSearchDTO.getName()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search name is null");
        }
        if (null == savedSearchDTO.getSearchName()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search searchName is null");
        }
        if (null == savedSearchDTO.getAdqlQueries()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search adqlQueries is null");
        }
        if (0 == savedSearchDTO.getAdqlQueries().size()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search adqlQueries.size() is 0");
        }
        if (null == savedSearchDTO.getViewMode()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search viewMode is null");
        }
        if (null == savedSearchDTO.getSearchMode()) {
            throw new IllegalObjectStateException("createSavedSearch: Analytics Saved Search searchMode is null");
        }
    }

    private void verifySearchNameNotInUse(AnalyticsSavedSearch savedSearchDTO, boolean isNewSearch) throws ServerException {
        // Matches on searchName, not on name.
        String findSearchWithName = "select e.id from " + entityClazz.getSimpleName() + " e " + " where e.searchName = :searchName";
        Query query = getEntityManager().createQuery(findSearchWithName);
        query.setParameter("searchName", savedSearchDTO.getSearchName());
        List<Long> results = query.getResultList();
        String errorMessage = "A search exists with the same name. Modify the name before saving.";

        // A create passes only when there is no match. An update passes when there is no match,
        // meaning it was renamed to a free name, or when there is exactly one match and it is the
        // search itself. For example, updating id 7 when the query returns [7] passes, [3] fails,
        // and [3, 7] fails because two rows already share the name.
        boolean isNewSearchWithUniqueName = isNewSearch && results.size() == 0;
        boolean isExistingSearchWithItsUniqueNameUnchanged = (!isNewSearch && results.size() == 1)
                && savedSearchDTO.getId() == results.get(0).longValue();
        boolean isExistingSearchWithNewUniqueName = (!isNewSearch && results.size() == 0);

        if (!(isNewSearchWithUniqueName || isExistingSearchWithItsUniqueNameUnchanged || isExistingSearchWithNewUniqueName)) {
            throw new IllegalOperationException(errorMessage);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAnalyticsSavedSearch(long id) throws ServerException {
        // Checks DELETE permission and removes the entity first, so a denied id throws before any
        // permission rows are deleted.
        delete(id);
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(DELETE_PERMISSIONS_FOR_SAVED_SEARCHES);
        // The IN clause takes a collection, so the single id is wrapped in a one-element list.
        query.setParameter("entityIds", ImmutableList.of(id));

        query.executeUpdate();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAnalyticsSavedSearches(long[] ids) throws ServerException {
        // Every id is checked and deleted before the single bulk permission delete. A failure on
        // any id throws before that delete runs, although earlier ids in the loop were already
        // removed within the transaction.
        for (long id : ids) {
            delete(id);
        }
        // Boxes the primitive ids into a List<Long> for the IN parameter.
        List<Long> idsToDelete = Arrays.stream(ids).boxed().collect(Collectors.toList());

        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(DELETE_PERMISSIONS_FOR_SAVED_SEARCHES);
        query.setParameter("entityIds", idsToDelete);

        query.executeUpdate();
    }

    @VisibleForTesting
    void delete(long id) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ANALYTICS_DASHBOARD, id), PermissionAction.DELETE, true);
        _delete(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AnalyticsSavedSearch getAnalyticsSavedSearchById(long id) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ANALYTICS_DASHBOARD, id), PermissionAction.VIEW, true);
        return _getById(id, EntityType.ANALYTICS_DASHBOARD);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAnalyticsSavedSearchNames() throws ServerException {
        return _getAllNames(EntityType.ANALYTICS_DASHBOARD);
    }

    // Linear scan comparing the name field, not searchName. A stored search with a null name makes
    // equals throw NullPointerException.
    private Boolean nameExists(final String name, AnalyticsSavedSearch[] savedSearches) {
        for (AnalyticsSavedSearch savedSearch : savedSearches) {
            if (savedSearch.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAvailableAnalyticsSavedSearchName(String name) throws ServerException {
        // Returns the name unchanged if it is free. Otherwise it tries name-1, name-2, and so on
        // up to name-n, where n is the number of stored searches. For example, with "A" and "A-1"
        // stored, n is 2, "A-1" is taken and "A-2" is returned. Null is returned only if all n
        // candidates are taken.
        AnalyticsSavedSearch[] savedSearches = getAllAnalyticsSavedSearches();
        if (!nameExists(name, savedSearches)) {
            return name;
        }
        for (int i = 0; i < savedSearches.length; i++) {
            String newName = name + "-" + (i + 1);
            if (!nameExists(newName, savedSearches)) {
                return newName;
            }
        }
        return null;
    }

    @Override
    public void deleteAllForAccount(final long accountId) throws ServerException {
        // Collects the ids of this account's saved searches and hands them to the helper with this
        // bean's entity manager. No permission check is made here, and with no transaction
        // attribute the container default applies.
        List<Long> analyticsSavedSearchIds = getEntityManager().createQuery("SELECT asse.id FROM " + entityClazz.getSimpleName() + " asse " +
                "WHERE asse.account.id = :accountId", Long.class)
                .setParameter("accountId", accountId)
                .getResultList();
        deleteEntitiesHelper.deleteEntities(AnalyticsSavedSearchEntity.class, analyticsSavedSearchIds, getEntityManager());

        // Analytics dashboards are a separate entity, removed in a second pass for the same
        // account.
        List<Long> analyticsDashboardIds = getEntityManager().createQuery("SELECT adbe.id FROM AnalyticsDashboardEntity adbe " +
                "WHERE adbe.account.id = :accountId", Long.class)
                .setParameter("accountId", accountId)
                .getResultList();
        deleteEntitiesHelper.deleteEntities(AnalyticsDashboardEntity.class, analyticsDashboardIds, getEntityManager());
    }

    @Override
    public AnalyticsSavedSearch[] getAllAnalyticsSavedSearches() throws ServerException {
        // Full list from the base class; both the summary listing and the available-name search
        // build on it.
        return _getAll(EntityType.ANALYTICS_DASHBOARD, false);
    }

    @Override
    public AnalyticsSavedSearch getAnalyticsSavedSearchByName(String name) throws ServerException {
        return _getByName(name, EntityType.ANALYTICS_DASHBOARD);
    }

    @Override
    public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException {
        // Each summary takes searchName, id and searchDescription, in the order of the loaded
        // array.
        AnalyticsSavedSearch[] savedSearches = getAllAnalyticsSavedSearches();
        List<AnalyticsSavedSearchSummary> allSearches = new ArrayList<>();
        for (int index = 0; index < savedSearches.length; index++) {
            AnalyticsSavedSearch savedSearch = savedSearches[index];
            AnalyticsSavedSearchSummary savedSearchSummary = new AnalyticsSavedSearchSummary(savedSearch.getSearchName(),
                    savedSearch.getId(), savedSearch.getSearchDescription());
            allSearches.add(savedSearchSummary);
        }
        return allSearches.toArray(new AnalyticsSavedSearchSummary[allSearches.size()]);
    }

    @VisibleForTesting
    @Override
    protected EntityManager getEntityManager() {
        return super.getEntityManager();
    }
}
