package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Collections;
import java.util.Set;

/**
 * Where a metric sits in the metric browser: the root of its tree and the entities it is
 * configured under.
 */
public class MetricBrowserHierarchy {

    private final Set<EntityDefinition> configEntities;
    private final MetricTreeRootType rootType;

    public MetricBrowserHierarchy(Set<EntityDefinition> configEntities, MetricTreeRootType rootType) {
        this.configEntities = Collections.unmodifiableSet(configEntities);
        this.rootType = rootType;
    }

    public Set<EntityDefinition> getConfigEntities() {
        return configEntities;
    }

    public MetricTreeRootType getRootType() {
        return rootType;
    }
}
