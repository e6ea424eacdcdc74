/*
 * Reads and removes the rows that link a custom dashboard to an application and to other entities
 * identified by type and id. Two lookups return only row ids for a set of entity ids or
 * application ids; they hand the id set to the inherited findByIdInBatches and collapse the
 * results into a set. Two others load whole association rows for an application, one of them
 * narrowed to a single dashboard. Removal is delegated to the owning dashboard entity together
 * with the current EntityManager.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardAssociatedObjectEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

@Singleton
public class CustomDashboardAssociatedObjectDao extends JPADao<Long, CustomDashboardAssociatedObjectEntity> {

    /**
     * Matches on both the entity type and the id, so the same numeric id registered under another
     * type is not returned.
     */
    private static final String FIND_ASSOCIATED_OBJECTS_FOR_ENTITY_DEFS = "select e.id from CustomDashboardAssociatedObjectEntity e where e.associatedEntityType = :entityType and e.associatedEntityId in (:entityIds)";
    private static final String FIND_ASSOCIATED_OBJECT_IDS_FOR_APPLICATIONS = "select e.id from CustomDashboardAssociatedObjectEntity e where e.application.id in (:applicationIds)";
    private static final String FIND_ASSOCIATED_OBJECTS_FOR_APPLICATION = "select e from CustomDashboardAssociatedObjectEntity e where e.application.id = :applicationId";
    private static final String FIND_ASSOCIATED_OBJECTS_FOR_CUSTOM_DASHBOARD_AND_APPLICATION = "select e from CustomDashboardAssociatedObjectEntity e where e.application.id = :applicationId and e.dashboard.id = :dashboardId";

    @Inject
    CustomDashboardAssociatedObjectDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public Set<Long> getIdsByEntityDefinitions(EntityType entityType, Set<Long> idsForEntityType) {
        // An empty id set returns an empty immutable set without touching the database.
        if (idsForEntityType.isEmpty()) {
            return Collections.emptySet();
        }
        // The ids are bound to entityIds and the type to entityType; duplicate matches collapse
        // when the list is copied into the HashSet.
        List<Long> widgetIds = findByIdInBatches(getEntityManager(), FIND_ASSOCIATED_OBJECTS_FOR_ENTITY_DEFS,
                idsForEntityType, "entityIds",
                entityType, "entityType");
        return new HashSet<>(widgetIds);
    }

    public Set<Long> getIdsByApplications(Set<Long> applicationIds) {
        if (applicationIds.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> associatedObjectIds = findByIdInBatches(getEntityManager(), FIND_ASSOCIATED_OBJECT_IDS_FOR_APPLICATIONS, applicationIds, "applicationIds");
        return new HashSet<>(associatedObjectIds);
    }

    public List<CustomDashboardAssociatedObjectEntity> getByApplication(long applicationId) {
        TypedQuery<CustomDashboardAssociatedObjectEntity> query = getEntityManager().createQuery(FIND_ASSOCIATED_OBJECTS_FOR_APPLICATION,
                CustomDashboardAssociatedObjectEntity.class);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

    /**
     * The lookup is narrowed to one dashboard as well as one application, and each row becomes an
     * EntityDefinition of its associated type and id; no matching rows yield an empty array.
     */
    public EntityDefinition[] getEntityDefsByApplication(long dashboardId, long applicationId) {
        TypedQuery<CustomDashboardAssociatedObjectEntity> query = getEntityManager().createQuery(FIND_ASSOCIATED_OBJECTS_FOR_CUSTOM_DASHBOARD_AND_APPLICATION,
                CustomDashboardAssociatedObjectEntity.class).setParameter("dashboardId", dashboardId)
                .setParameter("applicationId", applicationId);
        return query.getResultList().stream()
                .map(t -> new EntityDefinition(t.getAssociatedEntityType(), t.getAssociatedEntityId()))
                .toArray(EntityDefinition[]::new);
    }


	/* ###################################*/
    /*          REMOVE ENTITIES           */
    /* ###################################*/

    public void removeDashboardAssociationWithEntity(CustomDashboardAssociatedObjectEntity associatedObject, EntityDefinition entityDefinition) {
        // The dashboard entity owns its associations, so removal goes through it with the current
        // EntityManager instead of deleting the row here.
        associatedObject.getDashboard().removeAssociationWithEntity(entityDefinition, emProvider.get());
    }
}
