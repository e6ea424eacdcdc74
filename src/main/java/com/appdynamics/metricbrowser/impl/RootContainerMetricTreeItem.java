package com.appdynamics.metricbrowser.impl;

import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;

/**
 * Top-level container of a metric tree, labelled with the root it stands for.
 */
public class RootContainerMetricTreeItem extends ContainerMetricTreeItem {

    private static final long serialVersionUID = 1L;

    private final MetricTreeRootType type;

    public RootContainerMetricTreeItem(String name, MetricTreeRootType type) {
        super(name);
        this.type = type;
    }

    public MetricTreeRootType getType() {
        return type;
    }
}
