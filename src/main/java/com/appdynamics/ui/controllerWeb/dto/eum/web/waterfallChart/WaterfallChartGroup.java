/*
 * Named group of waterfall chart rows, kept in the order they are added.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallChartGroup {
    private String id;
    private List<WaterfallChartRow> rows;

    public WaterfallChartGroup(String id) {
        this.id = id;
        this.rows = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, so addRow appends to that list and fails if it is null or
     * unmodifiable.
     */
    public WaterfallChartGroup(String id, List<WaterfallChartRow> rows) {
        this.id = id;
        this.rows = rows;
    }

    public void addRow(WaterfallChartRow row) {
        this.rows.add(row);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<WaterfallChartRow> getRows() {
        return rows;
    }

    public void setRows(List<WaterfallChartRow> rows) {
        this.rows = rows;
    }
}
