/*
 * Mutable bean for one milestone of a business outcome definition, filled through setters after
 * the no-argument constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * A milestone of a business outcome: its event source, position (depth) and fields.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeMilestone {

    private String id;
    private String name;
    /**
     * Primitive int defaulting to 0 when unset; nothing here keeps depths unique or in order
     * across the milestones of a definition.
     */
    private int depth;
    private BizOutcomeSource source;
    /**
     * List reference kept as passed and null until set; nothing here checks how many fields are
     * marked as key.
     */
    private List<BizOutcomeField> fields;

    public BizOutcomeMilestone() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public BizOutcomeSource getSource() {
        return source;
    }

    public void setSource(BizOutcomeSource source) {
        this.source = source;
    }

    public List<BizOutcomeField> getFields() {
        return fields;
    }

    public void setFields(List<BizOutcomeField> fields) {
        this.fields = fields;
    }
}
