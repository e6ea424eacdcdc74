/*
 * Declares the tier hardware page metadata as a Guice singleton, following the node hardware page
 * but keyed by TierHardwareStatsFields. Its initializeMetadata hook maps the tier name to the
 * general domain NAME column and attaches the same CPU, disk, memory and network path strings.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHardwareStatsFields;

@Singleton
public class TiersHardwarePageMetadata extends PageMetadata<TierHardwareStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(TierHardwareStatsFields.TIER_NAME, GeneralDomainColumn.NAME);
        // Each average and current pair, for CPU and for memory, reuses one path string, so
        // changing a path means changing both lines of its pair. The disk and network fields split
        // reads and writes into separate paths.
        addBackendTypesToField(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, "Hardware Resources|CPU|%Busy");
        addBackendTypesToField(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, "Hardware Resources|CPU|%Busy");
        addBackendTypesToField(TierHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, "Hardware Resources|Disks|KB read/sec");
        addBackendTypesToField(TierHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, "Hardware Resources|Disks|KB written/sec");
        addBackendTypesToField(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, "Hardware Resources|Memory|Used %");
        addBackendTypesToField(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, "Hardware Resources|Memory|Used %");
        addBackendTypesToField(TierHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, "Hardware Resources|Network|Incoming KB/sec");
        addBackendTypesToField(TierHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, "Hardware Resources|Network|Outgoing KB/sec");
    }
}
