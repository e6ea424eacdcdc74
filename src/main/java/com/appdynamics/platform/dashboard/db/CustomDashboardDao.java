/*
 * Loads, checks and saves custom dashboards and war rooms for an account. Most reads are JPQL
 * queries built from the string constants below and the shared parameter names, and many of them
 * mark results as cacheable in Hibernate's query cache; single-result lookups turn a missing row
 * into null. Writes stamp modifiedBy and modifiedOn before calling the inherited update, and
 * changes to associated objects are delegated to the dashboard entity with the current
 * EntityManager. Several queries compare the exact entity class, so subclass rows of
 * CustomDashboardEntity are left out of those results.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardAssociatedObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.FileContentEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CustomDashboardDao extends JPADao<Long, CustomDashboardEntity> {

    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardDao.class);

    /*
     * ################### All ###################
     */

    private static final String FIND_IDS_BY_ACCOUNT_ID = "select e.id from CustomDashboardEntity e where e.account.id = :accountId and TYPE(e) = CustomDashboardEntity";
    /**
     * Comparing e.class with the simple class name applies the same exact-type restriction in
     * Hibernate's query syntax.
     */
    private static final String FIND_CUSTOM_DASHBOARD_BY_ID = "select e from CustomDashboardEntity e where e.id = :dashboardId and e.class = " + CustomDashboardEntity.class.getSimpleName();
    private static final String FIND_CUSTOM_DASHBOARDS_FOR_USER = "select e from CustomDashboardEntity e where e.createdBy.name = :username and e.account.id = :accountId and e.class = " + CustomDashboardEntity.class.getSimpleName();
    /**
     * Also filters on the war-room flag; getBySecurityToken always binds that flag to false.
     */
    private static final String FIND_CUSTOM_DASHBOARD_FOR_SECURITY_TOKEN = "select e from CustomDashboardEntity e where e.sharedEntityState.securityToken = :securityToken and e.isWarRoom = :isWarRoom";
    /**
     * The dashboard being checked is excluded by id, so a dashboard that keeps its own name does
     * not count as a clash with itself.
     */
    private static final String FIND_CUSTOM_DASHBOARD_FOR_UNIQUE_KEY = "select e from " + CustomDashboardEntity.class.getSimpleName() + " e where e.account.id = "
            + ":accountId and e.id <> :dashboardId and e.name = :name  and e.isWarRoom = :isWarRoom and e.isTemplate = :isTemplate";
    private static final String FIND_CUSTOM_DASHBOARD = "select e from CustomDashboardEntity e where e.account.id = :accountId and e.id = :dashboardId";
    /**
     * Appended with " and " to FIND_CUSTOM_DASHBOARD, this keeps war rooms and subclass rows out
     * of the account-scoped getById.
     */
    private static final String CUSTOM_DASHBOARD_QUERY_FILTER = "e.isWarRoom = FALSE and e.class = " + CustomDashboardEntity.class.getSimpleName();
    /**
     * Finds every dashboard that still has XML content attached, with no account filter.
     */
    private static final String CUSTOM_DASHBOARD_WITH_XML_CONTENT = "select e from CustomDashboardEntity e where e.xmlContent.id is not null and TYPE(e) = CustomDashboardEntity";
    /**
     * Unlike FIND_IDS_BY_ACCOUNT_ID there is no type restriction, so subclass rows with the given
     * war-room flag are included.
     */
    private static final String FIND_ALL_IDS_BY_ACCOUNT_ID = "select e.id from CustomDashboardEntity e where e.isWarRoom = :isWarRoom and e.account.id = :accountId ";
    private static final String FIND_CUSTOM_DASHBOARD_BY_NAME_AND_ACCOUNT_ID = "select e from CustomDashboardEntity e where e.account.id = :accountId and e.name = :name and e.isWarRoom = :isWarRoom ";
    /**
     * Selects two columns, so each result row is an Object[] holding the id and then the name.
     */
    private static final String FIND_ALL_NAMES_BY_ACCOUNT_ID = "select e.id, e.name from CustomDashboardEntity e where e.isWarRoom = :isWarRoom and e.account.id = :accountId ";


    /**
     * Parameter names shared by the queries above; each must match the :name placeholder used in
     * the query strings.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String DASHBOARD_ID = "dashboardId";
    private static final String DASHBOARD_NAME = "name";
    private static final String IS_TEMPLATE = "isTemplate";
    private static final String IS_WAR_ROOM = "isWarRoom";

    @Inject
    CustomDashboardDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }


    public Set<Long> getIdsByAccountId(long accountId) {
        TypedQuery<Long> query =
                getEntityManager().createQuery(FIND_IDS_BY_ACCOUNT_ID, Long.class).setParameter(ACCOUNT_ID, accountId);
        // COMMIT flush mode means pending changes are not flushed before this query, so dashboards
        // created or changed in the current transaction but not yet flushed may be missing from
        // the result.
        query.setFlushMode(FlushModeType.COMMIT);
        // Lets Hibernate serve the id list from its query cache when that cache is enabled.
        query.setHint("org.hibernate.cacheable", true);
        return new HashSet<>(query.getResultList());
    }

    /**
     * Same as the single-argument overload but filtered by the war-room flag and without the
     * exact-type restriction.
     */
    public Set<Long> getIdsByAccountId(long accountId, boolean isWarRoom) {
        TypedQuery<Long> query =
                getEntityManager().createQuery(FIND_ALL_IDS_BY_ACCOUNT_ID, Long.class).setParameter(ACCOUNT_ID, accountId)
                        .setParameter(IS_WAR_ROOM, isWarRoom).setFlushMode(FlushModeType.COMMIT)
                        .setHint("org.hibernate.cacheable", true);
        return new HashSet<>(query.getResultList());
    }

    public CustomDashboardEntity getById(long dashboardId) {
        try {
            TypedQuery<CustomDashboardEntity> query =
                    getEntityManager().createQuery(FIND_CUSTOM_DASHBOARD_BY_ID, CustomDashboardEntity.class).setParameter(DASHBOARD_ID, dashboardId).setHint("org.hibernate.cacheable", true);

            // Only a missing row is caught; more than one match would surface to the caller as
            // NonUniqueResultException.
            return query.getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }

    }

    /**
     * Matches on the creator's name within the account and returns only exact
     * CustomDashboardEntity rows.
     */
    public List<CustomDashboardEntity> getByUserNameAndAccountId(String username, long accountId) {
        TypedQuery<CustomDashboardEntity> query = getEntityManager().createQuery(FIND_CUSTOM_DASHBOARDS_FOR_USER,
                CustomDashboardEntity.class).setParameter("username", username)
                .setParameter(ACCOUNT_ID, accountId)
                .setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }


    public CustomDashboardEntity getBySecurityToken(String securityToken) {
        TypedQuery<CustomDashboardEntity> query = getEntityManager()
                .createQuery(FIND_CUSTOM_DASHBOARD_FOR_SECURITY_TOKEN, CustomDashboardEntity.class)
                .setParameter("securityToken", securityToken).setParameter(IS_WAR_ROOM, Boolean.valueOf(false))
                .setHint("org.hibernate.cacheable", true);
        try {
            return query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            return null;
        }

    }


    public void update(CustomDashboardEntity dashboard, IdentityEntity identity) {
        // XML content, when present, is dropped on save: the reference is cleared before the
        // content entity is removed so the dashboard no longer points at it, and
        // linkDataSeriesWithWidget runs afterwards.
        FileContentEntity xmlContent = dashboard.getXMLContent();
        if (xmlContent != null) {
            dashboard.setXMLContent(null);
            getEntityManager().remove(xmlContent);
            dashboard.linkDataSeriesWithWidget();
        }
        // The modification stamp uses wall-clock milliseconds and is set just before the inherited
        // update saves the entity.
        dashboard.setModifiedBy(identity);
        dashboard.setModifiedOn(System.currentTimeMillis());
        update(dashboard);
    }


    /**
     * Returns true when no other dashboard in the account shares the name with the same template
     * and war-room flags. For example, renaming dashboard 5 to Ops while dashboard 7 in that
     * account is named Ops with the same flags gives false; if only dashboard 5 itself is named
     * Ops, the e.id <> 5 condition skips it and the result is true.
     */
    public boolean checkDashboardUniqueKeyConstraint(long dashboardId, String dashboardName, boolean isTemplate,
                                                     boolean isWarRoom, long accountId) {
        TypedQuery<CustomDashboardEntity> query =
                getEntityManager().createQuery(FIND_CUSTOM_DASHBOARD_FOR_UNIQUE_KEY, CustomDashboardEntity.class)
                        .setParameter(ACCOUNT_ID, accountId).setParameter(DASHBOARD_ID, dashboardId)
                        .setParameter(DASHBOARD_NAME, dashboardName).setParameter(IS_TEMPLATE, isTemplate)
                        .setParameter(IS_WAR_ROOM, isWarRoom);


        // if list of dashboard is empty
        if (query.getResultList().size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void hydrateFromDTO(CustomDashboardEntity entity, CustomDashboardV2 dto) throws IllegalObjectStateException {
        // Field copying is done by the entity itself, which is handed the current EntityManager.
        entity.fromDTO(dto, getEntityManager());
    }

    /*
     * ################### getById ###################
     */

    public CustomDashboardEntity getById(long dashboardId, long accountId) {
        // Scoped to the account and to non-war-room rows of exactly CustomDashboardEntity, so a
        // war room, a subclass row or another account's dashboard with this id gives null.
        try {
            return getEntityManager()
                    .createQuery(FIND_CUSTOM_DASHBOARD + " and " + CUSTOM_DASHBOARD_QUERY_FILTER, CustomDashboardEntity.class)
                    .setParameter(ACCOUNT_ID, accountId).setParameter(DASHBOARD_ID, dashboardId).getSingleResult();
        } catch (NoResultException ex) {
            // A missing dashboard is logged at warn level and reported as null rather than thrown.
            logger.warn("ID000547 No dashboard found for id {} and account id {}", dashboardId, accountId);
            return null;
        }
    }

    public List<CustomDashboardEntity> findAllByXmlContent() {
        TypedQuery<CustomDashboardEntity> query = getEntityManager()
                .createQuery(CUSTOM_DASHBOARD_WITH_XML_CONTENT, CustomDashboardEntity.class);
        return query.getResultList();
    }

    public CustomDashboardEntity getByNameAndAccountId(String name, long accountId, boolean isWarRoom) {
        try {
            TypedQuery<CustomDashboardEntity> query = getEntityManager()
                    .createQuery(FIND_CUSTOM_DASHBOARD_BY_NAME_AND_ACCOUNT_ID, CustomDashboardEntity.class)
                    .setParameter(DASHBOARD_NAME, name).setParameter(ACCOUNT_ID, accountId)
                    .setParameter(IS_WAR_ROOM, isWarRoom).setHint("org.hibernate.cacheable", true);
            // Only a missing row maps to null; two dashboards with the same name, account and
            // war-room flag would throw NonUniqueResultException.
            return query.getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }

    public void addAssociatedObject(CustomDashboardEntity dashboard, CustomDashboardAssociatedObject associatedObject) throws ServerException {
        // The entity adds the association itself using the current EntityManager.
        dashboard.addAssociatedObject(associatedObject, emProvider.get());
    }

    public void updateAssociatedObjects(CustomDashboardEntity dashboard, CustomDashboardAssociatedObject[] associatedObjects) throws ServerException {
        // Replacement of the associations is done by the dashboard entity's
        // updateAssociatedObjectsForApplication, given the current EntityManager.
        dashboard.updateAssociatedObjectsForApplication(associatedObjects, emProvider.get());
    }

    public List<Object[]> getAllNamesByAccountId(long accountId, boolean isWarRoom) {
        // An untyped Query is used because two columns are selected, so the result list is
        // returned unchecked as List<Object[]>.
        Query query =
                getEntityManager().createQuery(FIND_ALL_NAMES_BY_ACCOUNT_ID)
                        .setParameter("accountId", accountId)
                        .setParameter(IS_WAR_ROOM, isWarRoom)
                        .setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }

    public void updateDashboardOwner(CustomDashboardEntity dashboard, IdentityEntity identity) throws ServerException {
        // Ownership can be taken over only when the current creator is marked deleted; otherwise
        // the call fails with IllegalOperationException and nothing is changed.
        if (!dashboard.getCreatedBy().isDeleted()) {
            throw new IllegalOperationException(String.format("Unable to take over dashboard: %s. Creator of the dashboard is still active", dashboard.getId()));
        }
        dashboard.setModifiedBy(identity);
        dashboard.setModifiedOn(System.currentTimeMillis());
        // The new identity becomes both the creator and the last modifier before the entity is
        // saved.
        dashboard.setCreatedBy(identity);
        update(dashboard);
    }
}
