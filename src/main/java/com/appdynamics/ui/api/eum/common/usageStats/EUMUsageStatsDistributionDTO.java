package com.appdynamics.ui.api.eum.common.usageStats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Distribution of usage by country: the chart model as JSON text and the grid rows.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMUsageStatsDistributionDTO {

    private String model;
    private String[][] gridDataProvider;

    public EUMUsageStatsDistributionDTO() {
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String[][] getGridDataProvider() {
        return gridDataProvider;
    }

    public void setGridDataProvider(String[][] gridDataProvider) {
        this.gridDataProvider = gridDataProvider;
    }
}
