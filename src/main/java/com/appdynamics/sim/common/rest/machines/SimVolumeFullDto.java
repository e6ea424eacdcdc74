/*
 * A mutable transfer object for one disk volume: its name, mount point, device name and size in
 * megabytes. None of the values is checked, so a volume can have a null mount point or a zero
 * size.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A disk volume of a machine.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimVolumeFullDto {

    private String name;
    private String mountPoint;
    private String deviceName;
    /**
     * Stored as a long in megabytes. It stays zero when built through the no-argument constructor
     * and never set.
     */
    private long sizeMb;

    public SimVolumeFullDto() {
    }

    public SimVolumeFullDto(String name, String mountPoint, String deviceName, long sizeMb) {
        this.name = name;
        this.mountPoint = mountPoint;
        this.deviceName = deviceName;
        this.sizeMb = sizeMb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getSizeMb() {
        return sizeMb;
    }

    public void setSizeMb(long sizeMb) {
        this.sizeMb = sizeMb;
    }
}
