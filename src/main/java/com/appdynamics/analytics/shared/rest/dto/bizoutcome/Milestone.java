/*
 * Describes one milestone of a business outcome definition: its name, its depth, the Source of its
 * events, a physical name and the Fields it carries. depth is an int with no range check. A new
 * milestone has depth 0, and a null source and null fields until they are set.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;
import java.util.List;

public class Milestone implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int depth;
    private Source source;
    private String physicalName;
    private List<Field> fields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
