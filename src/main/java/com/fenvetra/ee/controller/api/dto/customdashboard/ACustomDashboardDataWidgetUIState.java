/*
 * Adds a widget time range to custom dashboard widget UI state, kept either as fixed start and end
 * epoch milliseconds or as a count of minutes before an anchor time. It also holds
 * metric-match-criteria name/value pairs and a nullable global flag. getTimeRangeForWidget and
 * setTimeRangeForWidget convert between these fields and a TimeRangeSpecifier. A
 * minutesBeforeAnchorTime of zero selects the fixed start/end form.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Date;

import javax.xml.bind.annotation.XmlTransient;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class ACustomDashboardDataWidgetUIState extends ACustomDashboardWidgetUIState {
    private long startTime;
    private long endTime;
    private int minutesBeforeAnchorTime;
    private NameValuePair metricMatchCriteriaNameToMetricType[];
    /**
     * Boxed, so it can be null when never set, as well as true or false.
     */
    private Boolean isGlobal;

    /**
     * XmlTransient keeps JAXB from binding this derived property. Each call builds a new specifier
     * from the stored fields.
     */
    @XmlTransient
    public TimeRangeSpecifier getTimeRangeForWidget() {
        TimeRangeSpecifier trs = new TimeRangeSpecifier();
        // Zero minutes means a fixed window. For example, start 0 and end 3,600,000 give
        // BETWEEN_TIMES with a duration of 60. The integer division drops a partial minute, so a
        // 90,000 ms window gives 1.
        if (this.getMinutesBeforeAnchorTime() == 0) {
            trs.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
            trs.setStartTime(new Date(this.startTime));
            trs.setEndTime(new Date(this.endTime));
            trs.setDurationInMinutes((int) ((this.endTime - this.startTime) / 60000));
        } else {
            // Only the type and duration are set here; the stored start and end are left out of
            // the result.
            trs.setType(TimeRangeSpecifierType.BEFORE_NOW);
            trs.setDurationInMinutes(this.getMinutesBeforeAnchorTime());
        }
        return trs;
    }

    public void setTimeRangeForWidget(TimeRangeSpecifier trs) {
        // Only BETWEEN_TIMES reads the dates, which must then be non-null or getTime() throws
        // NullPointerException. Any other type keeps the old start and end and stores just the
        // duration. A duration of 0 there makes getTimeRangeForWidget report BETWEEN_TIMES from
        // whatever start and end remain.
        if (trs.getType() == TimeRangeSpecifierType.BETWEEN_TIMES) {
            // Zeroing this first is what makes getTimeRangeForWidget take the fixed-window branch
            // afterwards.
            this.setMinutesBeforeAnchorTime(0);
            this.setStartTime(trs.getStartTime().getTime());
            this.setEndTime(trs.getEndTime().getTime());
        } else {
            this.setMinutesBeforeAnchorTime(trs.getDurationInMinutes());
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMinutesBeforeAnchorTime() {
        return minutesBeforeAnchorTime;
    }

    public void setMinutesBeforeAnchorTime(int minutesBeforeAnchorTime) {
        this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
    }

    public NameValuePair[] getMetricMatchCriteriaNameToMetricType() {
        return metricMatchCriteriaNameToMetricType;
    }

    public void setMetricMatchCriteriaNameToMetricType(NameValuePair[] metricMatchCriteriaNameToMetricType) {
        this.metricMatchCriteriaNameToMetricType = metricMatchCriteriaNameToMetricType;
    }

    public Boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(Boolean value) {
        this.isGlobal = value;
    }
}
