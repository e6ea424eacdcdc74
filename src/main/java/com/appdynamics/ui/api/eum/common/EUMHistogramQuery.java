/*
 * Extends the base application and time-range query with a histogram interval and a facet, so one
 * object carries every input of a histogram request.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMHistogramQuery extends EUMBaseQuery {
    /**
     * A primitive int, so it is 0 when the client leaves it out, while histogramFacet stays null.
     */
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
