/*
 * Reads the log GUID injection configuration stored for an application. It can return either only
 * the configuration-change timestamps or the full entities, and in both cases returns a list of
 * whatever rows match the application id. The timestamp query is built through the inherited
 * createQuery helper with COMMIT flush mode. The entity query goes to the entity manager directly.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.LogGuidInjectionConfigEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

@Singleton
public class LogGuidInjectionConfigDao extends JPADao<Long, LogGuidInjectionConfigEntity> {

    private static final String GET_LOG_GUID_INJECTION_CONFIG_CHANGE_TIMESTAMP_FOR_APP =
            "select e.configChangeTimestamp from LogGuidInjectionConfigEntity e where e.applicationId = :applicationId";

    private static final String GET_LOG_GUID_INJECTION_CONFIG_ENTITY =
            "select e from LogGuidInjectionConfigEntity e where e.applicationId = :applicationId";

    @Inject
    public LogGuidInjectionConfigDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<Long> getLogGuidInjectionConfigChangeTimeStampForApp(Long applicationId) {
        // COMMIT flush mode keeps pending, unflushed changes from being written out before this
        // read.
        Query query = createQuery(GET_LOG_GUID_INJECTION_CONFIG_CHANGE_TIMESTAMP_FOR_APP, FlushModeType.COMMIT, true);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

    public List<LogGuidInjectionConfigEntity> getLogGuidInjectionConfig(Long applicationId) {
        // Built straight on the entity manager, so the default flush mode applies here, unlike the
        // timestamp query.
        Query query = getEntityManager().createQuery(GET_LOG_GUID_INJECTION_CONFIG_ENTITY);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

}
