package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Bean containing the data for each BT
 */
@UiCodeGen
public class UiEumBtDataRecord {
    /**
     * Boxed Longs, so any field can be null when absent.
     */
    public Long btId;
    public Long time;
    public Long estimatedTime;
}
