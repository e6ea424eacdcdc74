/*
 * Bundles a mobile code event summary with its event report data so both travel in one response
 * object. Each part is set and read on its own and stays null until set.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCodeEventDetailsAndSummaryData {

    /**
     * The getters return these references unchanged, with no copy.
     */
    private EUMMobileCodeEventSummaryData summaryData;
    private EUMMobileCodeEventReportData eventReportData;

    public EUMMobileCodeEventSummaryData getSummaryData() {
        return summaryData;
    }

    public void setSummaryData(EUMMobileCodeEventSummaryData summaryData) {
        this.summaryData = summaryData;
    }

    public EUMMobileCodeEventReportData getEventReportData() {
        return eventReportData;
    }

    public void setEventReportData(EUMMobileCodeEventReportData eventReportData) {
        this.eventReportData = eventReportData;
    }
}
