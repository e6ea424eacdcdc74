/*
 * Declares the tier CLR memory page metadata as a Guice singleton. Its initializeMetadata hook
 * maps the tier name to the general domain NAME column and attaches a CLR heap, garbage collection
 * or CPU path string to each remaining field.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierClrMemoryStatsFields;

@Singleton
public class TiersCLRMemoryPageMetadata extends PageMetadata<TierClrMemoryStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(TierClrMemoryStatsFields.TIER_NAME, GeneralDomainColumn.NAME);
        // Average and current heap usage share the one current usage path; only their field
        // constants tell them apart.
        addBackendTypesToField(TierClrMemoryStatsFields.AVERAGE_HEAP_USED_MB, "CLR|Memory:Heap|Current Usage (bytes)");
        addBackendTypesToField(TierClrMemoryStatsFields.COMMITED_HEAP_MB, "CLR|Memory:Heap|Committed (bytes)");
        addBackendTypesToField(TierClrMemoryStatsFields.CURRENT_HEAP_USED_MB, "CLR|Memory:Heap|Current Usage (bytes)");
        addBackendTypesToField(TierClrMemoryStatsFields.COLLECTION_TIME_SPENT, "CLR|Garbage Collection|GC Time Spent (%)");
        addBackendTypesToField(TierClrMemoryStatsFields.CPU_BURNT, "CLR|Process CPU Burnt (%)");
        addBackendTypesToField(TierClrMemoryStatsFields.INDUCED_COLLECTIONS, "CLR|Garbage Collection|Number of Induced GCs");
    }
}
