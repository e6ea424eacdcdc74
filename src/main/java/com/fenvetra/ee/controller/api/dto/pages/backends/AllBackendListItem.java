/*
 * Carries one row of a backend list as a serializable bean: an id, a display name, an exit point
 * subtype and a performance stats object. Each value is written and read only through its accessor
 * pair, with no validation and no derived values.
 */
package com.fenvetra.ee.controller.api.dto.pages.backends;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

import java.io.Serializable;

/**
 * One remote service or database in the backend list: its id, name, exit point subtype and performance.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AllBackendListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String name;
    private String exitPointSubtype;
    /**
     * Held by reference: the setter stores the given object as is, so later changes to it show
     * through this item.
     */
    private PerformanceStats performanceStats;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExitPointSubtype() {
        return exitPointSubtype;
    }

    public void setExitPointSubtype(String exitPointSubtype) {
        this.exitPointSubtype = exitPointSubtype;
    }

    public PerformanceStats getPerformanceStats() {
        return performanceStats;
    }

    public void setPerformanceStats(PerformanceStats performanceStats) {
        this.performanceStats = performanceStats;
    }
}
