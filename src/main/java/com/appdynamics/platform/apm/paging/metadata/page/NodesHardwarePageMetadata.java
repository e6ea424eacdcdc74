/*
 * Declares the column metadata for the node hardware page as a Guice singleton subclass of
 * PageMetadata. Its initializeMetadata hook ties the node name and tier fields to the general
 * domain NAME column. It then attaches a pipe-separated hardware path string to each CPU, disk,
 * memory and network field. AllNodesHardwareStatsFields supplies the keys, and the String type
 * parameter matches the path strings passed here.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHardwareStatsFields;

@Singleton
public class NodesHardwarePageMetadata extends PageMetadata<AllNodesHardwareStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        // Both identity fields point at the same general domain column rather than at separate
        // columns.
        registerFieldToBackendDomain(AllNodesHardwareStatsFields.NODE_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesHardwareStatsFields.TIER, GeneralDomainColumn.NAME);

        // The average and current variants receive identical path strings and differ only in their
        // enum constant, so changing a CPU or memory path means editing both lines of its pair.
        addBackendTypesToField(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, "Hardware Resources|CPU|%Busy");
        addBackendTypesToField(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, "Hardware Resources|CPU|%Busy");
        addBackendTypesToField(AllNodesHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, "Hardware Resources|Disks|KB read/sec");
        addBackendTypesToField(AllNodesHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, "Hardware Resources|Disks|KB written/sec");
        addBackendTypesToField(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, "Hardware Resources|Memory|Used %");
        addBackendTypesToField(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, "Hardware Resources|Memory|Used %");
        addBackendTypesToField(AllNodesHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, "Hardware Resources|Network|Incoming KB/sec");
        addBackendTypesToField(AllNodesHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, "Hardware Resources|Network|Outgoing KB/sec");

    }
}
