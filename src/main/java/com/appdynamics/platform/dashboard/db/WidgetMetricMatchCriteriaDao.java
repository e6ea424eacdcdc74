/*
 * Resolves the link between dashboard widgets and metric match criteria. One lookup returns the
 * criteria a widget holds under a given name, keyed by widget guid. The others return ids of link
 * rows whose criteria reference given applications, metrics or entity definitions; each goes
 * through the inherited findByIdInBatches, and the results are folded into a set so duplicate ids
 * collapse.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.entity.WidgetMetricMatchCriteriaEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

@Singleton
public class WidgetMetricMatchCriteriaDao extends JPADao<Long, WidgetMetricMatchCriteriaEntity> {

    /**
     * Selects the linked criteria rather than the link row, so the result type is
     * MetricMatchCriteriaEntity.
     */
    private static final String FIND_METRIC_MATCH_CRITERIA_FOR_DASHBOARD_WIDGET = "select e.metricMatchCriteria from WidgetMetricMatchCriteriaEntity e where " + "e.widgetGuid = :widgetGuid and e.name = :criteriaName ";
    private static final String FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_APPLICATIONS = "select e.id from WidgetMetricMatchCriteriaEntity e where e.metricMatchCriteria.application.id in (:applicationIds)";
    /**
     * Joins into the criteria's metrics collection, so a link row that matches several of the
     * given metrics appears once per match until the set removes the repeats.
     */
    private static final String FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_METRICS = "select e.id from WidgetMetricMatchCriteriaEntity e join e.metricMatchCriteria.metrics m where m.id in (:metricIds)";
    /**
     * Joins into the criteria's entity definitions and needs both the entity type and the id set
     * bound.
     */
    private static final String FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_ENTITY_DEFS = "select e.id from WidgetMetricMatchCriteriaEntity e join e" + ".metricMatchCriteria.entityDefs ed where ed.entityType = :" + "entityType and ed.entityId in (:entityIds)";

    @Inject
    WidgetMetricMatchCriteriaDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public MetricMatchCriteriaEntity getMmcByGuidAndMmcName(String widgetGuid, String mmcName) {
        try {
            TypedQuery<MetricMatchCriteriaEntity> query =
                    getEntityManager().createQuery(FIND_METRIC_MATCH_CRITERIA_FOR_DASHBOARD_WIDGET,
                            MetricMatchCriteriaEntity.class).setParameter("widgetGuid", widgetGuid)
                            .setParameter("criteriaName", mmcName).setHint("org.hibernate.cacheable", true);

            // Only a missing match is caught and mapped to null; a widget holding two criteria
            // under the same name would throw NonUniqueResultException.
            return query.getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }

    }

    /**
     * Each returned id belongs to a link row whose criteria are tied to one of the given
     * applications.
     */
    public Set<Long> getIdsByApplications(Set<Long> applicationIds) {
        List<Long> widgetMatchCriteriaIds =
                findByIdInBatches(getEntityManager(), FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_APPLICATIONS,
                        applicationIds, "applicationIds");
        return new HashSet<>(widgetMatchCriteriaIds);
    }

    public Set<Long> getIdsByMetricIds(Collection<Long> metricIds) {
        // Empty input returns an empty immutable set without querying.
        if (metricIds.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> widgetMatchCriteriaIds =
                findByIdInBatches(getEntityManager(), FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_METRICS,
                        metricIds, "metricIds");
        return new HashSet<>(widgetMatchCriteriaIds);
    }

    public Set<Long> getIdsByEntityDefs(EntityType entityType, Set<Long> entityIds) {
        // Empty input returns an empty immutable set without querying.
        if (entityIds.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> widgetMatchCriteriaIds =
                findByIdInBatches(getEntityManager(), FIND_WIDGET_METRIC_MATCH_CRITERIA_IDS_REFERENCING_ENTITY_DEFS,
                        entityIds, "entityIds", entityType.toString(), "entityType");
        return new HashSet<>(widgetMatchCriteriaIds);
    }
}
