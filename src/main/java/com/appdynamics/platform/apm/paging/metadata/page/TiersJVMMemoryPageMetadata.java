/*
 * Declares the tier JVM memory page metadata as a Guice singleton, the tier counterpart of the
 * node JVM memory page. Its initializeMetadata hook maps the tier name to the general domain NAME
 * column. It then attaches the same JVM heap, CPU and garbage collection paths to
 * TierJvmMemoryStatsFields keys.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierJvmMemoryStatsFields;

@Singleton
public class TiersJVMMemoryPageMetadata extends PageMetadata<TierJvmMemoryStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(TierJvmMemoryStatsFields.TIER_NAME, GeneralDomainColumn.NAME);

        // Heap percent and MAX_HEAP_MB both take the max available and current usage paths in the
        // same order. Keeping these strings in step with the node JVM page keeps both pages
        // pointing at the same paths.
        addBackendTypesToField(TierJvmMemoryStatsFields.JVM_HEAP_PERCENT, "JVM|Memory:Heap|Max Available (MB)", "JVM|Memory:Heap|Current Usage (MB)");
        addBackendTypesToField(TierJvmMemoryStatsFields.JVM_CPU_BURNT, "JVM|Process CPU Burnt (ms/min)");
        addBackendTypesToField(TierJvmMemoryStatsFields.MAX_HEAP_MB, "JVM|Memory:Heap|Max Available (MB)", "JVM|Memory:Heap|Current Usage (MB)");
        addBackendTypesToField(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, "JVM|Garbage Collection|Major Collection Time Spent Per Min (ms)");
        addBackendTypesToField(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, "JVM|Garbage Collection|Number of Major Collections Per Min");
        addBackendTypesToField(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, "JVM|Garbage Collection|Minor Collection Time Spent Per Min (ms)");
        addBackendTypesToField(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, "JVM|Garbage Collection|Number of Minor Collections Per Min");
        addBackendTypesToField(TierJvmMemoryStatsFields.GC_TIME_SPENT, "JVM|Garbage Collection|GC Time Spent Per Min (ms)");
    }
}
