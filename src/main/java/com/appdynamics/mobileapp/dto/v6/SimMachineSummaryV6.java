/*
 * Carries the summary of one machine: its host id, name, numeric id, OS type and flag, a
 * performance state summary, a health state, and five measurement values for memory, network I/O,
 * disk I/O, disk usage and CPU. Only the host id, name, id and flag can be read back here. The
 * other fields are set-only, but they are not transient, so Java serialization still carries them.
 * The id is a boxed Long, so it stays null until setId runs, unlike the primitive id of
 * SimMachineRecordV6.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import java.io.Serializable;

public class SimMachineSummaryV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostId;
    private String name;

    /**
     * These three constants are not read anywhere in this class. setOsType accepts any string, not
     * only OS_TYPE_UNKNOWN.
     */
    public static final String OS_TYPE_UNKNOWN = "osTypeUnknown";
    public static final String MACHINE_INFO_PROP = "machineInfoProp";
    public static final String MACHINE_KERNEL_PROP = "machineKernelProp";

    private String osType;
    private boolean simEnabled;
    private Long id;
    private PerformanceStateSummaryV1 performanceStateSummary;
    private PerformanceStateV5 simMachineHealth;
    /**
     * Each resource has its own measurement reference, so setting one leaves the others null.
     */
    private SimMeasurementValueDtoV6 memoryUsed;
    private SimMeasurementValueDtoV6 networkIo;
    private SimMeasurementValueDtoV6 diskIo;
    private SimMeasurementValueDtoV6 diskUsage;
    private SimMeasurementValueDtoV6 cpu;

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public boolean isSimEnabled() {
        return simEnabled;
    }

    public Long getId() {
        return id;
    }

    public void setPerformanceStateSummary(PerformanceStateSummaryV1 performanceStateSummary) {
        this.performanceStateSummary = performanceStateSummary;
    }

    public void setSimMachineHealth(PerformanceStateV5 simMachineHealth) {
        this.simMachineHealth = simMachineHealth;
    }

    public void setMemoryUsed(SimMeasurementValueDtoV6 memoryUsed) {
        this.memoryUsed = memoryUsed;
    }

    public void setNetworkIo(SimMeasurementValueDtoV6 networkIo) {
        this.networkIo = networkIo;
    }

    public void setDiskIo(SimMeasurementValueDtoV6 diskIo) {
        this.diskIo = diskIo;
    }

    public void setDiskUsage(SimMeasurementValueDtoV6 diskUsage) {
        this.diskUsage = diskUsage;
    }

    public void setCpu(SimMeasurementValueDtoV6 cpu) {
        this.cpu = cpu;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimEnabled(boolean simEnabled) {
        this.simEnabled = simEnabled;
    }
}
