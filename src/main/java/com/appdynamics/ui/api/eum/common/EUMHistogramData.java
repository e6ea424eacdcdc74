/*
 * Pairs a histogram graph with named percentile values so the UI gets both in one response.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMHistogramData {
    /**
     * Null until set; the setter stores the given array reference and the getter returns that same
     * reference, so the caller and this object share it.
     */
    private NameValuePair[] percentiles;
    private GraphData histogram;

    public NameValuePair[] getPercentiles() {
        return percentiles;
    }

    public void setPercentiles(NameValuePair[] percentiles) {
        this.percentiles = percentiles;
    }

    public GraphData getHistogram() {
        return histogram;
    }

    public void setHistogram(GraphData histogram) {
        this.histogram = histogram;
    }
}
