/*
 * Declares the node JVM memory page metadata as a Guice singleton PageMetadata subclass. Its
 * initializeMetadata hook maps node name and tier to the general domain NAME column. It then
 * attaches one or two JVM metric path strings to each heap, CPU and garbage collection field
 * through addBackendTypesToField.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesJVMMemoryStatsFields;

@Singleton
public class NodesJVMMemoryPageMetadata extends PageMetadata<AllNodesJVMMemoryStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(AllNodesJVMMemoryStatsFields.NODE_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesJVMMemoryStatsFields.TIER, GeneralDomainColumn.NAME);

        // Heap percent takes both the max available and the current usage paths, in that order.
        // MAX_HEAP_MB below receives the identical pair, not only the max path.
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.JVM_HEAP_PERCENT, "JVM|Memory:Heap|Max Available (MB)", "JVM|Memory:Heap|Current Usage (MB)");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.JVM_CPU_BURNT, "JVM|Process CPU Burnt (ms/min)");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.MAX_HEAP_MB, "JVM|Memory:Heap|Max Available (MB)", "JVM|Memory:Heap|Current Usage (MB)");
        // Major and minor collections each get a time spent path and a count path, while
        // GC_TIME_SPENT takes the combined time spent path.
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, "JVM|Garbage Collection|Major Collection Time Spent Per Min (ms)");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, "JVM|Garbage Collection|Number of Major Collections Per Min");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, "JVM|Garbage Collection|Minor Collection Time Spent Per Min (ms)");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, "JVM|Garbage Collection|Number of Minor Collections Per Min");
        addBackendTypesToField(AllNodesJVMMemoryStatsFields.GC_TIME_SPENT, "JVM|Garbage Collection|GC Time Spent Per Min (ms)");
    }
}
