/*
 * Holds the summary for an event dashboard: a trend graph, counts of events, event groups and
 * impacted users, and the share of impacted users as a float. It is a plain bean whose values are
 * written through setters and read back unchanged.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventDashboardAnalyticsSummary {
    /**
     * Null until setEventTrendData is called; the counts start at zero.
     */
    private GraphData eventTrendData;
    private long numberOfEvents;
    private long numberOfEventGroups;
    private long numberOfImpactedUsers;
    /**
     * Stored as a float; nothing here computes it from numberOfImpactedUsers or checks its range.
     */
    private float percentOfImpactedUsers;

    public long getNumberOfEvents() {
        return numberOfEvents;
    }

    public void setNumberOfEvents(long numberOfEvents) {
        this.numberOfEvents = numberOfEvents;
    }

    public long getNumberOfEventGroups() {
        return numberOfEventGroups;
    }

    public void setNumberOfEventGroups(long numberOfEventGroups) {
        this.numberOfEventGroups = numberOfEventGroups;
    }

    public GraphData getEventTrendData() {
        return eventTrendData;
    }

    public void setEventTrendData(GraphData eventTrendData) {
        this.eventTrendData = eventTrendData;
    }

    public long getNumberOfImpactedUsers() {
        return numberOfImpactedUsers;
    }

    public void setNumberOfImpactedUsers(long numberOfImpactedUsers) {
        this.numberOfImpactedUsers = numberOfImpactedUsers;
    }

    public float getPercentOfImpactedUsers(){
        return percentOfImpactedUsers;
    }

    public void setPercentOfImpactedUsers(float percentOfImpactedUsers) {
        this.percentOfImpactedUsers = percentOfImpactedUsers;
    }
}
