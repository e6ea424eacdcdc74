/*
 * Holds the state common to every row of the application infrastructure list: how the row is
 * named, identified and shown, which entity type it stands for, and its health, hardware, memory
 * and network stats. The component and node subclasses set entityType, name and id in their own
 * constructors. No constructor in this document fills the stats fields, so they stay null until
 * their setters are called.
 */
package com.appdynamics.ui.controllerWeb.dto.appInfrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ARuntimeMemoryStats;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.NetworkStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppInfraListEntry {
    /**
     * Fields are protected so subclass constructors can assign entityType, name and
     * componentTypeName directly instead of going through the setters.
     */
    protected String name;
    protected String id;
    protected String iconSource;
    protected EntityType entityType;
    protected String componentTypeName;
    protected HealthMetricStats healthMetricStats;
    protected HardwareStats hardwareStats;
    /**
     * Typed with a nested wildcard parameter, so the getter and setter accept only exactly
     * ARuntimeMemoryStats<ARuntimeMemoryStats<?>>.
     */
    protected ARuntimeMemoryStats<ARuntimeMemoryStats<?>> memoryStats;
    protected NetworkStats networkStats;

    public AppInfraListEntry(String name) {
        this.name = name;
    }

    /**
     * Leaves every field null; name, id and entity type must then be supplied through the setters.
     */
    public AppInfraListEntry() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }

    public String getComponentTypeName() {
        return componentTypeName;
    }

    public void setComponentTypeName(String componentTypeName) {
        this.componentTypeName = componentTypeName;
    }

    public EntityType getEntityType() {

        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public HealthMetricStats getHealthMetricStats() {
        return healthMetricStats;
    }

    public void setHealthMetricStats(HealthMetricStats healthMetricStats) {
        this.healthMetricStats = healthMetricStats;
    }

    public HardwareStats getHardwareStats() {
        return hardwareStats;
    }

    public void setHardwareStats(HardwareStats hardwareStats) {
        this.hardwareStats = hardwareStats;
    }

    public ARuntimeMemoryStats<ARuntimeMemoryStats<?>> getMemoryStats() {
        return memoryStats;
    }

    public void setMemoryStats(ARuntimeMemoryStats<ARuntimeMemoryStats<?>> memoryStats) {
        this.memoryStats = memoryStats;
    }

    public String getId() {
        return id;
    }

    /**
     * The id is a plain string; the component and node subclasses set it from an EntityDefinition
     * built from their entity type and numeric id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public NetworkStats getNetworkStats() {
        return networkStats;
    }

    public void setNetworkStats(NetworkStats networkStats) {
        this.networkStats = networkStats;
    }
}
