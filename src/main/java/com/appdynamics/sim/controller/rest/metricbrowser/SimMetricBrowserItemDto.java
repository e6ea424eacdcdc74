/*
 * Mutable tree node: each item carries a name, a path, a leaf flag and a metric id, and nests
 * further items in its children list, so a whole tree is built by setting lists of items inside
 * items.
 */
package com.appdynamics.sim.controller.rest.metricbrowser;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * A folder or metric of the server infrastructure monitoring metric browser tree.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimMetricBrowserItemDto {

    private String name;
    private String path;
    private boolean leaf;
    /**
     * Primitive, so it reads 0 on any item where it was never set.
     */
    private long metricId;
    /**
     * Recursive: each child is another item of the same type; null until set.
     */
    private List<SimMetricBrowserItemDto> children;

    public SimMetricBrowserItemDto() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public List<SimMetricBrowserItemDto> getChildren() {
        return children;
    }

    public void setChildren(List<SimMetricBrowserItemDto> children) {
        this.children = children;
    }
}
