/*
 * Looks up custom match point definitions through JPA. The single query accepts a definition
 * attached at application level or at application-component level, then narrows by business
 * transaction name and entry point type, so one call returns the definitions of both scopes
 * together.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.CustomMatchPointDefinitionEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

@Singleton
public class CustomMatchPointDefinitionDao extends JPADao<Long, CustomMatchPointDefinitionEntity> {

    /**
     * The parenthesised OR groups the scope test before the two AND filters. For applicationId 7
     * and componentId 12, a row attached to APPLICATION 7 or to APPLICATION_COMPONENT 12
     * qualifies, but a row attached to APPLICATION 12 does not.
     */
    private final static String FIND_CUSTOM_MATCH_POINT_BY_BT_NAME =
            "select e from CustomMatchPointDefinitionEntity e "
                    + " where ("
                    + "(e.hierarchicalConfigKey.attachedEntityType = 'APPLICATION' and e.hierarchicalConfigKey.attachedEntityId = :applicationId)"
                    + " or (e.hierarchicalConfigKey.attachedEntityType = 'APPLICATION_COMPONENT' and e.hierarchicalConfigKey.attachedEntityId = :componentId)"
                    + ") "
                    + " and e.businessTransactionName = :businessTransactionName"
                    + " and e.entryPointType = :entryPointType";

    @Inject
    public CustomMatchPointDefinitionDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<CustomMatchPointDefinitionEntity> getCustomMatchPointByBtNameComponentIdAppIdAndEntryPointType(String btName,
                                                                                                               Long componentId,
                                                                                                               Long appId,
                                                                                                               String entryPointType) {
        // All four named parameters must be bound before getResultList runs, and the list is
        // empty, not null, when nothing matches.
        TypedQuery<CustomMatchPointDefinitionEntity> query = getEntityManager().createQuery(FIND_CUSTOM_MATCH_POINT_BY_BT_NAME,
                CustomMatchPointDefinitionEntity.class);
        query.setParameter("businessTransactionName", btName);
        query.setParameter("componentId", componentId);
        query.setParameter("applicationId", appId);
        query.setParameter("entryPointType", entryPointType);
        return query.getResultList();
    }
}
