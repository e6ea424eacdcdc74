/*
 * Adds nothing to AMobileViewData; it serves as the distinct return type of the snapshot-details
 * view-data calls.
 */
package com.appdynamics.ui.api.eum.mobile.networkRequests;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotDetailsViewData extends AMobileViewData {

}
