/*
 * Names each kind of resource timing violation and attaches readable text to it, which
 * getDescription returns.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public enum ViolationType {
    AveragePageSize ("Average Page Size"),
    AverageDomainSize ("Average Domain Size"),
    MedianDomainLoadTime ("Median Domain Load Time"),
    AverageResourceTypeSize ("Average Resource Type Size"),
    MedianResourceTypeLoadTime ("Median Resource Type Load Time"),

    AverageResourceSize ("Average Resource Size"),
    MedianResourceLoadTime ("Median Resource Load Time"),;


    public final String description;

    /**
     * Each of the seven constants passes its own text here; for example, MedianDomainLoadTime ends
     * up with "Median Domain Load Time".
     */
    ViolationType(String description) {
        this.description = description;
    }

    /**
     * Falls back to name(), so a constant declared without text would describe itself by its
     * identifier.
     */
    ViolationType() {
        this.description = this.name();
    }

    public String getDescription() {
        return description;
    }
}
