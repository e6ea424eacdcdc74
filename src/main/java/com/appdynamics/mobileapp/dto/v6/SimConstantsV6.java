/*
 * Names five machine metrics as pipe-separated paths and returns them as an array for the machine
 * details.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimConstantsV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each path runs from the top-level group to the metric, with "|" between levels.
     */
    public static final String CPU_BUSY = "Hardware Resources|CPU|%Busy";
    public static final String MEMORY_USED = "Hardware Resources|Memory|Used %";
    public static final String NETWORK_UTILIZATION = "Hardware Resources|Network|Avg Utilization (%)";
    public static final String DISK_IO_UTILIZATION = "Hardware Resources|Disks|Avg IO Utilization (%)";
    public static final String VOLUMES_USED = "Hardware Resources|Volumes|Used (%)";

    /**
     * @return a new array of the machine metrics the machine details show
     */
    public static String[] getAllDetailMetrics() {
        // A new array is built on each call, so a caller can change it without affecting other
        // callers.
        return new String[]{CPU_BUSY, MEMORY_USED, NETWORK_UTILIZATION, DISK_IO_UTILIZATION, VOLUMES_USED};
    }
}
