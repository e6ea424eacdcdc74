package com.appdynamics.ui.controllerWeb.dto.timeline;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in the event timeline tree. children starts as an empty list, so a leaf row needs no
 * extra setup.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TimelineRow {

    /**
     * Unique ID for this row
     */
    public String rowId;

    /**
     * Timeline row children to display in the event timeline
     */
    public List<TimelineRow> children = new ArrayList<>();

}
