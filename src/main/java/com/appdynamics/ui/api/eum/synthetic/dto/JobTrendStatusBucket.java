/*
 * Status tally for one trend bucket: a count per status name plus a separate total.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class JobTrendStatusBucket {

    public JobTrendStatusBucket(Map<String, Integer> countByStatus, long totalCount) {
        this.countByStatus = countByStatus;
        this.totalCount = totalCount;
    }

    public Map<String, Integer> countByStatus;

    /**
     * Stored as a long, unlike the Integer per-status counts, and not checked against their sum.
     */
    public long totalCount;

}
