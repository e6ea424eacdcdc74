/*
 * Sets up CLR memory page metadata: node name and tier map to the general name column, and each
 * metric field maps to a metric path string, read through getMappedBackendTypes as a one-element
 * set.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesCLRMemoryStatsFields;

@Singleton
public class NodesCLRMemoryPageMetadata extends PageMetadata<AllNodesCLRMemoryStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(AllNodesCLRMemoryStatsFields.NODE_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesCLRMemoryStatsFields.TIER, GeneralDomainColumn.NAME);

        // These calls fill only the field-to-type index, so getMappedFields on a path string
        // returns null; AVERAGE_HEAP_USED_MB and CURRENT_HEAP_USED_MB both map to the same
        // current-usage path.
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.AVERAGE_HEAP_USED_MB, "CLR|Memory:Heap|Current Usage (bytes)");
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.COMMITED_HEAP_MB, "CLR|Memory:Heap|Committed (bytes)");
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.CURRENT_HEAP_USED_MB, "CLR|Memory:Heap|Current Usage (bytes)");
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.COLLECTION_TIME_SPENT, "CLR|Garbage Collection|GC Time Spent (%)");
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.CPU_BURNT, "CLR|Process CPU Burnt (%)");
        addBackendTypesToField(AllNodesCLRMemoryStatsFields.INDUCED_COLLECTIONS, "CLR|Garbage Collection|Number of Induced GCs");
    }
}
