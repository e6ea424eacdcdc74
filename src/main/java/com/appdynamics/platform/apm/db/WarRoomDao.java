/*
 * Runs JPQL lookups of war room entities through the entity manager that the inherited provider
 * supplies on each call. Each method builds one query from a constant string, binds its named
 * parameters and returns the results. Most lookups carry Hibernate's cacheable hint, and the
 * status-based ones fix the status to IN_PROGRESS. The name-and-application lookup returns the
 * first match or null; the others return lists that may be empty.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.WarRoomEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Singleton
public class WarRoomDao extends JPADao<Long, WarRoomEntity> {

    /**
     * Every query names the entity by its simple class name. That matches the JPQL entity name
     * only while the entity keeps its default name, and renaming the class changes the query text
     * with it.
     */
    private static final String FIND_ALL_WAR_ROOMS = "select e from " + WarRoomEntity.class.getSimpleName() + " e";
    /**
     * The inner join on participants drops any war room with no participant rows, even one the
     * user owns. Distinct collapses the repeats the join makes: a room with three participants
     * yields three joined rows but is returned once. Template rooms pass the status test whatever
     * their status.
     */
    private static final String FIND_WAR_ROOMS_FOR_USER = "select distinct e from " + WarRoomEntity.class.getSimpleName() + " e inner join e.participants p "
            + "where e.application.id = :applicationId and (e.status = :status or e.template is TRUE) and "
            + "(e.ownerUserName = :currentUserName or e.presenterUserName = :currentUserName or "
            + "p.participantName = :currentUserName)";

    private static final String FIND_WAR_ROOM_TEMPLATES = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.template is TRUE and e.application.id = :applicationId";
    private static final String FIND_WAR_ROOM_BY_KEY = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.warRoomKey = :warRoomKey";
    private static final String FIND_WAR_ROOM_BY_CUSTOM_DASHBOARD_ID = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.customDashboard.id = :customDashboardId";
    private static final String FIND_WAR_ROOM_BY_STATUS = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.status = :status";
    private static final String FIND_WAR_ROOM_BY_SECURITY_TOKEN = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.customDashboard.sharedEntityState.securityToken = :securityToken";
    private static final String FIND_WAR_ROOM_BY_NAME_AND_APP_ID = "select e from " + WarRoomEntity.class.getSimpleName() + " e where e.application.id = :applicationId and e.name = :name";

    @Inject
    public WarRoomDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<WarRoomEntity> findAllWarRooms() {
        TypedQuery<WarRoomEntity> query = emProvider.get().createQuery(FIND_ALL_WAR_ROOMS, WarRoomEntity.class);
        return query.getResultList();
    }


    /**
     * Binds the status to IN_PROGRESS. The result holds the application's in-progress rooms that
     * the user owns, presents or takes part in, plus its template rooms that pass the same user
     * test.
     */
    public List<WarRoomEntity> findActiveWarRoomsForUser(long applicationId, String userName) {
        TypedQuery<WarRoomEntity> query = emProvider.get().createQuery(FIND_WAR_ROOMS_FOR_USER, WarRoomEntity.class);

        // Hibernate caches the result list under this query text and parameter set, so repeated
        // calls for the same application and user can be answered without a database round trip.
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("applicationId", applicationId);
        query.setParameter("status", WarRoomEntity.Status.IN_PROGRESS);
        query.setParameter("currentUserName", userName);

        return query.getResultList();
    }

    public List<WarRoomEntity> findWarRoomByKey(String warRoomKey) {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_BY_KEY);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("warRoomKey", warRoomKey);
        return (List<WarRoomEntity>)query.getResultList();
    }

    public List<WarRoomEntity> findWarRoomByCustomDashboardId(Long customDashboardId) {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_BY_CUSTOM_DASHBOARD_ID);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("customDashboardId", customDashboardId);
        return (List<WarRoomEntity>)query.getResultList();
    }

    /**
     * Runs without the cacheable hint and spans every application, not just one.
     */
    public List<WarRoomEntity> findAllActiveWarRooms() {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_BY_STATUS);
        query.setParameter("status", WarRoomEntity.Status.IN_PROGRESS);
        return query.getResultList();
    }


    /**
     * Filters on the template flag and the application only, so neither status nor users play any
     * part here.
     */
    public List<WarRoomEntity> findWarRoomTemplates(long applicationId) {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_TEMPLATES);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

    public List<WarRoomEntity> findWarRoomBySecurityToken(String securityToken) {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_BY_SECURITY_TOKEN);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("securityToken", securityToken);

        return (List<WarRoomEntity>)query.getResultList();
    }

    /**
     * The query has no order by, so when several rooms share a name within one application, the
     * database decides which one comes first.
     */
    public WarRoomEntity findWarRoomByNameAndApplicationId(String warRoomName, long applicationId) {
        Query query = emProvider.get().createQuery(FIND_WAR_ROOM_BY_NAME_AND_APP_ID);

        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("name", warRoomName);
        query.setParameter("applicationId", applicationId);

        List<WarRoomEntity> resultList = (List<WarRoomEntity>)query.getResultList();

        // An empty result yields null rather than an exception, so callers must check for null.
        if (resultList != null && !resultList.isEmpty()) {
            return resultList.get(0);
        } else {
            return null;
        }
    }
}
