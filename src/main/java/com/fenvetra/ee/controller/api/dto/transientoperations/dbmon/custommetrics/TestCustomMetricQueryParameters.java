/*
 * Parameters for running a custom metric query as a test, pairing the raw query text with a
 * boolean that selects event data. The two fields start as null and false.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.custommetrics;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class TestCustomMetricQueryParameters implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;

    private String queryText;
    private boolean eventData;            // or metrics

    public String getQueryText() {
        return queryText;
    }

    public boolean isEventData() {
        return eventData;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void setEventData(boolean eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        // Builds the text through the getters rather than the fields and appends no super text.
        // For example, queryText "SELECT 1" with eventData true gives
        // TestCustomMetricQueryParameters(queryText=SELECT 1, eventData=true).
        return "TestCustomMetricQueryParameters(queryText=" + this.getQueryText() + ", eventData=" + this.isEventData() + ")";
    }
}
