/*
 * Holds one measurement type's id, display name and metric tree root category, set in the
 * constructor and read through getters. The class has no setters, so values never change after
 * construction.
 */
package com.appdynamics.controller.api.metadata.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

/**
 * Measurement type (category).
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MeasurementTypeDto {
    private String id;
    private String name;
    private MetricTreeRootType measurementCategory;

    /**
     * Arguments are stored as given with no null or format checks.
     */
    public MeasurementTypeDto(String id, String name, MetricTreeRootType measurementCategory) {
        this.id = id;
        this.name = name;
        this.measurementCategory = measurementCategory;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MetricTreeRootType getMeasurementCategory() {
        return measurementCategory;
    }
}
