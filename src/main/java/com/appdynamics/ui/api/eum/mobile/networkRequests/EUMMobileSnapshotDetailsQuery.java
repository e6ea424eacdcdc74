/*
 * Extends the shared mobile query with a single snapshot id used for snapshot lookups.
 */
package com.appdynamics.ui.api.eum.mobile.networkRequests;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotDetailsQuery extends EUMMobileCommonQuery {

  /**
   * A primitive long, so a JSON body that omits snapshotId leaves it at 0.
   */
  private long snapshotId;

  public long getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(long snapshotId) {
    this.snapshotId = snapshotId;
  }
}
