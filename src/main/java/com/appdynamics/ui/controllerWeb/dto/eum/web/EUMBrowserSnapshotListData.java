/*
 * Wraps a list of browser snapshot items.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserSnapshotListData {
    /**
     * Starts as an empty array, so the getter returns non-null unless the setter is given null.
     */
    private EUMSnapshotListItem[] snapshots = new EUMSnapshotListItem[0];

    public EUMBrowserSnapshotListData() {
    }

    public EUMSnapshotListItem[] getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(EUMSnapshotListItem[] snapshots) {
        this.snapshots = snapshots;
    }

}
