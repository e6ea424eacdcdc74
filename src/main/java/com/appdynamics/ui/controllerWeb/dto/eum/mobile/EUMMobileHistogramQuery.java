/*
 * Extends the common mobile query with a histogram interval and a facet name; the interval is a
 * primitive int that reads 0 when unset, the facet is null until set, and neither is checked.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileHistogramQuery extends EUMMobileCommonQuery {
    private int histogramInterval;
    private String histogramFacet;

    public int getHistogramInterval() {
        return histogramInterval;
    }

    public void setHistogramInterval(int histogramInterval) {
        this.histogramInterval = histogramInterval;
    }

    public String getHistogramFacet() {
        return histogramFacet;
    }

    public void setHistogramFacet(String histogramFacet) {
        this.histogramFacet = histogramFacet;
    }

}
