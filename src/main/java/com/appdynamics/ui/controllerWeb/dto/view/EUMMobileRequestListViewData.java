/*
 * Holds the snapshot filter data and snapshot query for a mobile request list view, together with
 * the inherited AMobileViewData state. Both are plain fields that are set and read through
 * accessors with no checks or derived values.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotListFilterData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotQuery;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestListViewData extends AMobileViewData{

    /**
     * Both fields stay null until their setters run, because no constructor fills them.
     */
    private EUMMobileSnapshotListFilterData mobileSnapshotFilterData;
    private EUMMobileSnapshotQuery mobileSnapshotQuery;

    public EUMMobileSnapshotListFilterData getMobileSnapshotFilterData() {
        return mobileSnapshotFilterData;
    }

    public void setMobileSnapshotFilterData(EUMMobileSnapshotListFilterData mobileSnapshotFilterData) {
        this.mobileSnapshotFilterData = mobileSnapshotFilterData;
    }

    public EUMMobileSnapshotQuery getMobileSnapshotQuery() {
        return mobileSnapshotQuery;
    }

    public void setMobileSnapshotQuery(EUMMobileSnapshotQuery mobileSnapshotQuery) {
        this.mobileSnapshotQuery = mobileSnapshotQuery;
    }
}
