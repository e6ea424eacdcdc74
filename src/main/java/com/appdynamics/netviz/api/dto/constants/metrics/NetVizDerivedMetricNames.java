/*
 * Declares eight string constants whose values each repeat their own field name exactly. This
 * gives derived-metric identifiers that, unlike the labels in NetVizMetricNames, contain no
 * spaces, units or symbols.
 */
package com.appdynamics.netviz.api.dto.constants.metrics;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Names of derived metrics.
 * This file is interpreted by the UI codegen, do not change the formatting
 */
@UiCodeGen
@TypeScriptConstantClass
public class NetVizDerivedMetricNames {
    /**
     * The _1, _2 and _3 suffixes form a series for the same measure. In every constant here the
     * value equals the field name character for character, and a new entry should keep that match
     * so the field and its text never drift apart.
     */
    public static final String DERIVED_AVG_FLOWS_RTT_DEVIATION_1
            = "DERIVED_AVG_FLOWS_RTT_DEVIATION_1"; //$NON-NLS$
    public static final String DERIVED_AVG_FLOWS_RTT_DEVIATION_2
            = "DERIVED_AVG_FLOWS_RTT_DEVIATION_2"; //$NON-NLS$
    public static final String DERIVED_AVG_FLOWS_RTT_DEVIATION_3
            = "DERIVED_AVG_FLOWS_RTT_DEVIATION_3"; //$NON-NLS$
    public static final String DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_1
            = "DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_1"; //$NON-NLS$
    public static final String DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_2
            = "DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_2"; //$NON-NLS$
    public static final String DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_3
            = "DERIVED_AVG_FLOWS_LIFETIME_DEVIATION_3"; //$NON-NLS$
    public static final String DERIVED_AVG_NO_TCP_SACK
            = "DERIVED_AVG_NO_TCP_SACK"; //$NON-NLS$
    public static final String DERIVED_AVG_NO_TCP_TIMESTAMP
            = "DERIVED_AVG_NO_TCP_TIMESTAMP"; //$NON-NLS$
}
