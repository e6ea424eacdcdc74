/*
 * Bundles what an event-group dashboard shows: breakdowns by OS version, carrier, connection type
 * and device name as NameValuePair arrays, a trend graph, the group's own data, and counts of
 * impacted users and events. Getters and setters pass references straight through, so arrays and
 * objects are shared with the caller rather than copied. The four breakdowns match those in
 * EUMCrashDistributionData, except that no country breakdown is kept.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroupData;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventGroupDashboardResult {

    /**
     * All reference fields are null and both counts are zero until set.
     */
    private NameValuePair[] osVersion;
    private NameValuePair[] carrier;
    private NameValuePair[] connectionType;
    private NameValuePair[] deviceName;
    private GraphData trendData;
    /**
     * Holds the EUMEventGroupData object as given, with no copy or change.
     */
    private EUMEventGroupData groupData;
    private long numberOfImpactedUsers;
    private long numberOfEvents;

    public NameValuePair[] getOsVersion() {
        return osVersion;
    }

    /**
     * Writes osVersion despite the plural parameter name; setDeviceName likewise writes
     * deviceName.
     */
    public void setOsVersion(NameValuePair[] osVersions) {
        this.osVersion = osVersions;
    }

    public NameValuePair[] getCarrier() {
        return carrier;
    }

    public void setCarrier(NameValuePair[] carrier) {
        this.carrier = carrier;
    }

    public NameValuePair[] getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(NameValuePair[] connectionType) {
        this.connectionType = connectionType;
    }

    public NameValuePair[] getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(NameValuePair[] deviceNames) {
        this.deviceName = deviceNames;
    }

    public GraphData getTrendData() {
        return trendData;
    }

    public void setTrendData(GraphData trendData) {
        this.trendData = trendData;
    }

    public EUMEventGroupData getGroupData() {
        return groupData;
    }

    public void setGroupData(EUMEventGroupData groupData) {
        this.groupData = groupData;
    }

    public long getNumberOfImpactedUsers() {
        return numberOfImpactedUsers;
    }

    public void setNumberOfImpactedUsers(long numberOfImpactedUsers) {
        this.numberOfImpactedUsers = numberOfImpactedUsers;
    }

    public long getNumberOfEvents() {
        return numberOfEvents;
    }

    public void setNumberOfEvents(long numberOfEvents) {
        this.numberOfEvents = numberOfEvents;
    }
}
