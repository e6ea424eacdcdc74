/*
 * Pairs the option lists of a synthetic run, held in EUMSyntheticOptionsData, with an
 * EUMSyntheticSnapshotQuery. Both references are null until set, and nothing checks that the
 * query's browser and location strings appear among the options.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Options and default query of the synthetic run dialog.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticData {

    private EUMSyntheticOptionsData options;
    private EUMSyntheticSnapshotQuery snapshotQuery;

    public EUMSyntheticData() {
    }

    public EUMSyntheticOptionsData getOptions() {
        return options;
    }

    public void setOptions(EUMSyntheticOptionsData options) {
        this.options = options;
    }

    public EUMSyntheticSnapshotQuery getSnapshotQuery() {
        return snapshotQuery;
    }

    public void setSnapshotQuery(EUMSyntheticSnapshotQuery snapshotQuery) {
        this.snapshotQuery = snapshotQuery;
    }
}
