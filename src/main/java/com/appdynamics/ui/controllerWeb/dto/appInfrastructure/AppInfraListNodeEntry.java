/*
 * Builds a list row for one application component node from an ApplicationComponentNode, copying
 * its id, owning component, agent presence flags and, when an app agent is attached, that agent's
 * version, release numbers, runtime and last start time. The constructor accepts null, so
 * createLoadingNode can produce a placeholder row that carries only a name. The constructor never
 * sets the up, available-now, availability-percentage and session fields, so they stay false or 0
 * until their setters are called.
 */
package com.appdynamics.ui.controllerWeb.dto.appInfrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Date;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppInfraListNodeEntry extends AppInfraListEntry {

    /**
     * Numeric node id; the constructor combines it with entityType to build the inherited string
     * id.
     */
    private long nodeId;
    private long componentId;
    private String componentName;
    private boolean appServerAgentInstalled;
    private boolean machineAgentInstalled;
    private String appAgentVersion;
    /**
     * The release parts stay 0 when the node has no app agent, and that cannot be told apart from
     * a real zero release.
     */
    private int appAgentMajorRelease;
    private int appAgentMinorRelease;
    private int appAgentPointRelease;
    private int appAgentAgentPointRelease;
    private String jvmVersion;
    /**
     * Taken from the agent's last start time; it is null when the node has no app agent.
     */
    private Date appServerRestartDate;
    private boolean agentsUp;
    private boolean appServerAgentUp;
    private boolean machineAgentUp;
    private boolean appServerAgentAvailableNow;
    private boolean machineAgentAvailableNow;
    /**
     * Both percentages default to 0 and are set only through their setters; nothing here checks
     * their range.
     */
    private float appServerAgentAvailabilityPercentage;
    private float machineServerAgentAvailabilityPercentage;
    private boolean liveModeSessionUp;
    private boolean btDiscoverySessionUp;

    public AppInfraListNodeEntry(ApplicationComponentNode node) {
        // A null node returns before any field is set, leaving entityType, id and name null, every
        // number 0 and every flag false; createLoadingNode relies on this.
        if (node == null) {
            return;
        }

        this.entityType = EntityType.APPLICATION_COMPONENT_NODE;
        this.name = node.getName();
        this.nodeId = node.getId();
        this.componentId = node.getComponentId();
        this.componentName = node.getApplicationComponentName();
        this.appServerAgentInstalled = node.isAppAgentPresent();
        this.machineAgentInstalled = node.isMachineAgentPresent();

        // Version, runtime, restart date and release numbers come only from the app agent, so
        // without one they keep their defaults whatever appServerAgentInstalled says.
        AAppDynamicsAgent appAgent = node.getAppAgent();
        if (appAgent != null) {
            this.appAgentVersion = appAgent.getAgentVersion();
            this.jvmVersion = appAgent.getLatestAgentRuntime();
            this.appServerRestartDate = appAgent.getLastStartTime();

            appAgentMajorRelease = appAgent.getMajorRelease();
            appAgentMinorRelease = appAgent.getMinorRelease();
            appAgentPointRelease = appAgent.getPointRelease();
            appAgentAgentPointRelease = appAgent.getAgentPointRelease();
        }

        // Built after entityType and nodeId are set, because both feed the EntityDefinition;
        // componentId plays no part, and a later setNodeId call does not rebuild the id.
        setId(new EntityDefinition(entityType, nodeId).toString());
    }

    /**
     * Returns a placeholder row built with a null node, so no node data is copied, and then named
     * "Loading..."; its entityType and id stay null, so any lookup keyed on them sees null for
     * this row.
     */
    public static AppInfraListNodeEntry createLoadingNode() {
        AppInfraListNodeEntry nodeEntry = new AppInfraListNodeEntry(null);
        nodeEntry.setName("Loading...");
        return nodeEntry;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getAppAgentVersion() {
        return appAgentVersion;
    }

    public void setAppAgentVersion(String appAgentVersion) {
        this.appAgentVersion = appAgentVersion;
    }

    public boolean isMachineAgentInstalled() {
        return machineAgentInstalled;
    }

    public void setMachineAgentInstalled(boolean machineAgentInstalled) {
        this.machineAgentInstalled = machineAgentInstalled;
    }

    public boolean isAppServerAgentInstalled() {
        return appServerAgentInstalled;
    }

    public void setAppServerAgentInstalled(boolean appServerAgentInstalled) {
        this.appServerAgentInstalled = appServerAgentInstalled;
    }

    public String getJvmVersion() {
        return jvmVersion;
    }

    public void setJvmVersion(String jvmVersion) {
        this.jvmVersion = jvmVersion;
    }

    public int getAppAgentMajorRelease() {
        return appAgentMajorRelease;
    }

    public void setAppAgentMajorRelease(int appAgentMajorRelease) {
        this.appAgentMajorRelease = appAgentMajorRelease;
    }

    public int getAppAgentMinorRelease() {
        return appAgentMinorRelease;
    }

    public void setAppAgentMinorRelease(int appAgentMinorRelease) {
        this.appAgentMinorRelease = appAgentMinorRelease;
    }

    public int getAppAgentPointRelease() {
        return appAgentPointRelease;
    }

    public void setAppAgentPointRelease(int appAgentPointRelease) {
        this.appAgentPointRelease = appAgentPointRelease;
    }

    public int getAppAgentAgentPointRelease() {
        return appAgentAgentPointRelease;
    }

    public void setAppAgentAgentPointRelease(int appAgentAgentPointRelease) {
        this.appAgentAgentPointRelease = appAgentAgentPointRelease;
    }

    public Date getAppServerRestartDate() {
        return appServerRestartDate;
    }

    public void setAppServerRestartDate(Date appServerRestartDate) {
        this.appServerRestartDate = appServerRestartDate;
    }

    /**
     * agentsUp is a separate flag and is not computed from appServerAgentUp or machineAgentUp.
     */
    public boolean isAgentsUp() {
        return agentsUp;
    }

    public void setAgentsUp(boolean agentsUp) {
        this.agentsUp = agentsUp;
    }

    public boolean isAppServerAgentUp() {
        return appServerAgentUp;
    }

    public void setAppServerAgentUp(boolean appServerAgentUp) {
        this.appServerAgentUp = appServerAgentUp;
    }

    public boolean isMachineAgentUp() {
        return machineAgentUp;
    }

    public void setMachineAgentUp(boolean machineAgentUp) {
        this.machineAgentUp = machineAgentUp;
    }

    /**
     * The available-now flags are kept apart from the up flags, and each is changed only through
     * its own setter.
     */
    public boolean isAppServerAgentAvailableNow() {
        return appServerAgentAvailableNow;
    }

    public void setAppServerAgentAvailableNow(boolean appServerAgentAvailableNow) {
        this.appServerAgentAvailableNow = appServerAgentAvailableNow;
    }

    public boolean isMachineAgentAvailableNow() {
        return machineAgentAvailableNow;
    }

    public void setMachineAgentAvailableNow(boolean machineAgentAvailableNow) {
        this.machineAgentAvailableNow = machineAgentAvailableNow;
    }

    public float getAppServerAgentAvailabilityPercentage() {
        return appServerAgentAvailabilityPercentage;
    }

    public void setAppServerAgentAvailabilityPercentage(float appServerAgentAvailabilityPercentage) {
        this.appServerAgentAvailabilityPercentage = appServerAgentAvailabilityPercentage;
    }

    public float getMachineServerAgentAvailabilityPercentage() {
        return machineServerAgentAvailabilityPercentage;
    }

    public void setMachineServerAgentAvailabilityPercentage(float machineServerAgentAvailabilityPercentage) {
        this.machineServerAgentAvailabilityPercentage = machineServerAgentAvailabilityPercentage;
    }

    public boolean isLiveModeSessionUp() {
        return liveModeSessionUp;
    }

    public void setLiveModeSessionUp(boolean liveModeSessionUp) {
        this.liveModeSessionUp = liveModeSessionUp;
    }

    public boolean isBtDiscoverySessionUp() {
        return btDiscoverySessionUp;
    }

    public void setBtDiscoverySessionUp(boolean btDiscoverySessionUp) {
        this.btDiscoverySessionUp = btDiscoverySessionUp;
    }
}
