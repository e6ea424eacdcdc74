/*
 * Looks up dashboard widgets: a single widget by guid, the ids of status-light widgets whose
 * policy belongs to given applications, and whether any status-light widget refers to a policy.
 * Lookups run JPQL from the constants below through the current EntityManager; the guid query
 * takes its EntityManager straight from the provider, and the application lookup uses the
 * inherited findByIdInBatches and collapses duplicate ids into a set.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.WidgetEntity;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;

@Singleton
public class WidgetDao extends JPADao<Long, WidgetEntity> {

    private static final String FIND_WIDGET_BY_GUID = "select e from WidgetEntity e where e.guid = :guid";
    /**
     * Queries the StatusLightWidgetEntity type and follows its policy to the policy's application.
     */
    private static final String FIND_STATUS_LIGHT_WIDGET_IDS_FOR_APPLICATIONS = "select e.id from StatusLightWidgetEntity e where e.policy.application.id in (:applicationIds)";
    private static final String FIND_STATUS_LIGHT_WIDGET_BY_POLICY_ID = "select e from StatusLightWidgetEntity e where e.policy.id = :policyId";

    @Inject
    WidgetDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @VisibleForTesting
    public WidgetEntity getByGuid(String guid) {
        TypedQuery<WidgetEntity> query = emProvider.get().createQuery(FIND_WIDGET_BY_GUID, WidgetEntity.class);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("guid", guid);
        try {
            return query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            return null;
        }
    }

    public Set<Long> getStatusLightWidgetIdsForApplications(Set<Long> applicationIds) {
        // An empty application set returns an empty immutable set without running a query.
        if (applicationIds.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> statusLightWidgetEntities = findByIdInBatches(getEntityManager(),
                FIND_STATUS_LIGHT_WIDGET_IDS_FOR_APPLICATIONS, applicationIds, "applicationIds");
        return new HashSet<>(statusLightWidgetEntities);
    }

    /**
     * True when at least one status-light widget references the policy; the full result list is
     * loaded and only its emptiness is checked.
     */
    public boolean policyHasDashboards(long policyId) {
        TypedQuery<WidgetEntity> query = getEntityManager().createQuery(FIND_STATUS_LIGHT_WIDGET_BY_POLICY_ID, WidgetEntity.class)
                .setParameter("policyId", policyId);
        return !query.getResultList().isEmpty();
    }

}
