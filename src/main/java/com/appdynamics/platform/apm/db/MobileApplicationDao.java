/*
 * Maps between applications and their mobile applications. It can fetch full entities by
 * application ids, group mobile-app ids under their application, or resolve each mobile-app id to
 * its application. Each set-based lookup returns an empty result for an empty set without running
 * a query. Otherwise it queries as cacheable with COMMIT flush mode, so pending changes are not
 * flushed first.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

@Singleton
public class MobileApplicationDao extends JPADao<Long, MobileApplicationEntity>{

    private static final String FIND_ALL_BY_APP_ID = "select e from MobileApplicationEntity e " +
            " where e.application.id IN (:applicationIds)";
    private static final String FIND_ID_BY_APP_ID = "select e.id, e.application_id from mobile_application e " +
            " where e.application_id IN (:applicationIds)";

    private static final String FIND_ID_BY_MOBILE_APP_ID = "select e.id, e.application_id from mobile_application e " +
            " where e.id IN (:mobileAppIds)";

    @Inject
    public MobileApplicationDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<MobileApplicationEntity> getMobileApplicationsByAppIds(Set<Long> applicationIds){
        // Skips the query for an empty set and returns a new, mutable list.
        if(applicationIds.isEmpty()){
            return new ArrayList<>();
        }
        Query query = emProvider.get().createQuery(FIND_ALL_BY_APP_ID);
        query.setParameter("applicationIds", applicationIds);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);
        return (List<MobileApplicationEntity>)query.getResultList();
    }

    public Map<Long, Set<Long>> getMobileApplicationIdsByAppIds(Set<Long> applicationIds){
        Map<Long, Set<Long>> appIdVsMobileAppIds = new HashMap<>();
        if(applicationIds.isEmpty()){
            return appIdVsMobileAppIds;
        }
        Query query = emProvider.get().createNativeQuery(FIND_ID_BY_APP_ID);
        query.setParameter("applicationIds", applicationIds);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        // Unwrapping to Hibernate's SQLQuery lets both columns be declared as LongType, so the
        // (Long) casts below hold regardless of the numeric type the driver would otherwise
        // return.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("application_id", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");

        List<Object[]> results = query.getResultList();
        // Groups rows by application: rows (10,1), (11,1), (12,2) give {1: {10, 11}, 2: {12}}.
        // Applications with no mobile application are absent from the map.
        for(Object[] result : results) {
            Long id = (Long) result[0];
            Long applicationId = (Long) result[1];

            Set<Long> mobileAppIds = appIdVsMobileAppIds.get(applicationId);
            if(mobileAppIds == null) {
                mobileAppIds = new HashSet<>();
                appIdVsMobileAppIds.put(applicationId, mobileAppIds);
            }
            mobileAppIds.add(id);
        }
        return appIdVsMobileAppIds;
    }

    public Map<Long, Long> getAppIdsByMobileAppIds(Set<Long> mobileAppIds){
        if(mobileAppIds.isEmpty()){
            // Unlike the other two lookups, the empty case here returns an immutable map.
            return Collections.emptyMap();
        }

        Map<Long, Long> mobileAppIdsVsAppId = new HashMap<>();

        Query query = emProvider.get().createNativeQuery(FIND_ID_BY_MOBILE_APP_ID);
        query.setParameter("mobileAppIds", mobileAppIds);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("application_id", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");

        List<Object[]> results = query.getResultList();
        for(Object[] result : results) {
            Long id = (Long) result[0];
            Long applicationId = (Long) result[1];
            // Each mobile-app id maps to exactly one application id; ids with no row are simply
            // missing from the result.
            mobileAppIdsVsAppId.put(id, applicationId);
        }

        return mobileAppIdsVsAppId;
    }

    /**
     * Delegates to the entity's static lookup, passing this DAO's entity manager.
     */
    public MobileApplicationEntity getByPlatformAndInternalName(long applicationId, String platformName, String internalName) {
        return MobileApplicationEntity.getByPlatformAndInternalName(
                applicationId, platformName, internalName, getEntityManager());
    }
}
