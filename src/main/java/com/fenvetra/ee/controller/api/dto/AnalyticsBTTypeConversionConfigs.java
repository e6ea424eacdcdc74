/*
 * Carries a list of per-type conversion configs together with a timestamp for that list. The two
 * data fields are annotated with positions 1 and 2, while serialVersionUID is marked
 * IgnoreProtoGen and has no position.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.List;

@AS3CodeGen(exclude = true)
@GenProto
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsBTTypeConversionConfigs implements SingularitySerializable {
    
    /**
     * Position numbers are declared explicitly, so reordering the fields in source does not change
     * them.
     */
    @FieldPosition(1)
    private List<AnalyticsBTTypeConversionConfig> analyticsTypeConfigs;
    @FieldPosition(2)
    private long analyticsTypeConversionConfigTimestamp;
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    
    public List<AnalyticsBTTypeConversionConfig> getAnalyticsTypeConfigs() {
        return analyticsTypeConfigs;
    }
    /**
     * The list is stored as given, not copied, so later changes by the caller show through the
     * getter.
     */
    public void setAnalyticsTypeConfigs(
            List<AnalyticsBTTypeConversionConfig> analyticsTypeConfigs) {
        this.analyticsTypeConfigs = analyticsTypeConfigs;
    }
    public long getAnalyticsTypeConversionConfigTimestamp() {
        return analyticsTypeConversionConfigTimestamp;
    }
    public void setAnalyticsTypeConversionConfigTimestamp(
            long analyticsTypeConversionConfigTimestamp) {
        this.analyticsTypeConversionConfigTimestamp = analyticsTypeConversionConfigTimestamp;
    }
}
