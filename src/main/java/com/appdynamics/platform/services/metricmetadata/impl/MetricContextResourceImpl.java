package com.appdynamics.platform.services.metricmetadata.impl;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.MetricContextResource;
import com.appdynamics.platform.services.metricmetadata.dto.MetricContextPredicate;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The metric contexts of the metric metadata service, which the topology service calls. The
 * controller runs no metric metadata store, so it keeps no metric context, chain or segment: none
 * is stored, lookups find none and queries find no contexts.
 */
public class MetricContextResourceImpl implements MetricContextResource {

    @Override
    public MetricMetadata.MetricContext create(MetricMetadata.MetricContext context) {
        return null;
    }

    @Override
    public void delete(CommonModel.ObjectReference ref) {
        // nothing is kept, so there is nothing to delete
    }

    @Override
    public void clearAssociateEntityRelationship(CommonModel.ObjectReference ref) {
        // nothing is kept, so no relationship to clear
    }

    @Override
    public MetricMetadata.MetricContext get(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    public MetricMetadata.MetricContext get(MetricMetadata.MetricContextNaturalRef ref) {
        return null;
    }

    @Override
    public Collection<MetricMetadata.MetricContext> getRelatedMetricContexts(CommonModel.ObjectReference startVertex) {
        return Collections.emptyList();
    }

    /**
     * Each start reference with the contexts related to it: none.
     */
    @Override
    public Map<CommonModel.ObjectReference, Collection<MetricMetadata.MetricContext>> getRelatedMetricContexts(
            Collection<CommonModel.ObjectReference> startVertices) {
        Map<CommonModel.ObjectReference, Collection<MetricMetadata.MetricContext>> related = new HashMap<>();
        for (CommonModel.ObjectReference startVertex : startVertices) {
            related.put(startVertex, getRelatedMetricContexts(startVertex));
        }
        return related;
    }

    @Override
    public List<MetricMetadata.MetricContext> getMetricContextByPredicate(MetricContextPredicate predicate) {
        return Collections.emptyList();
    }

    /**
     * One result list per predicate, in the order of the predicates.
     */
    @Override
    public List<List<MetricMetadata.MetricContext>> batchGetMetricContextByPredicate(List<MetricContextPredicate> predicates) {
        List<List<MetricMetadata.MetricContext>> results = new ArrayList<>(predicates.size());
        for (MetricContextPredicate predicate : predicates) {
            results.add(getMetricContextByPredicate(predicate));
        }
        return results;
    }

    @Override
    public CommonModel.ObjectReference createMetricChain(MetricMetadata.VerticesAndEdges context) {
        return null;
    }

    @Override
    public MetricMetadata.FlowMap getFlowMap(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    public String getMetricName(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    public CommonModel.ObjectReference createIfNotExistsAndGetMetricSegment(MetricMetadata.NaturalRef ref) {
        return null;
    }
}
