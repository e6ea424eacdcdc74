package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import java.util.Set;

public class MetricBrowserHierarchy {
    private Set<EntityDefinition> configEntities;
    private Object rootType;

    public Set<EntityDefinition> getConfigEntities() {
        return configEntities;
    }

    public Object getRootType() {
        return rootType;
    }
}
