/*
 * Collects partitions to add and drop per table, plus a cutoff time, so a caller can build a whole
 * plan and then run it table by table. Entries are grouped by table name in maps that keep tables
 * in first-seen order. Each table's list keeps insertion order and accepts duplicates. A per-table
 * view shares this spec's lists rather than copying them.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
* Specification for add partition and drop partition that need to be done
*/
class AlterPartitionsSpec
{

    /**
     * One partition to add: its name and the period time that includeAddPartitionSpec receives as
     * tsMax.
     */
    static class AddPartitionSpec
    {

        private String partitionName;
        private long periodTime;

        public AddPartitionSpec(String partitionName, long periodTime)
        {
            this.partitionName = partitionName;
            this.periodTime = periodTime;
        }

        public String getPartitionName()
        {
            return partitionName;
        }

        public long getPeriodTime()
        {
            return periodTime;
        }
    }

    private long cutoffTime = 0L; // the lower bound time in which partition rolling is to be done

    private Map<String, List<AddPartitionSpec>> addPartitionSpecs = new LinkedHashMap<>();
    private Map<String, List<String>> dropPartitionSpecs = new LinkedHashMap<>();

    public AlterPartitionsSpec()
    {
    }

    /**
     * Creates the table's list on first use, then appends to it; e.g. adding p1 then p2 to t1
     * gives t1 -> [p1, p2] and an add count of 2.
     */
    public void includeAddPartitionSpec(String tableName, String partitionName, long tsMax)
    {
        List<AddPartitionSpec> addPartitionSpecList = addPartitionSpecs.get(tableName);
        if (addPartitionSpecList == null)
        {
            addPartitionSpecList = new ArrayList<>();
            addPartitionSpecs.put(tableName, addPartitionSpecList);
        }
        addPartitionSpecList.add(new AddPartitionSpec(partitionName, tsMax));
    }

    public void includeDropPartitionSpec(String tableName, String partitionName)
    {
        List<String> dropPartitionSpecList = dropPartitionSpecs.get(tableName);
        if (dropPartitionSpecList == null)
        {
            dropPartitionSpecList = new ArrayList<>();
            dropPartitionSpecs.put(tableName, dropPartitionSpecList);
        }
        dropPartitionSpecList.add(partitionName);
    }

    public void setCutoffTime(long cutoffTime)
    {
        this.cutoffTime = cutoffTime;
    }

    /**
     * True when any table has an add or drop entry; the cutoff time plays no part.
     */
    public boolean hasAlterations()
    {
        return !addPartitionSpecs.isEmpty() || !dropPartitionSpecs.isEmpty();
    }

    /**
     * Sums list sizes across all tables, so a duplicate entry is counted each time it was added.
     */
    public int getAddPartitionCount()
    {
        int alterationCount = 0;
        for (List<AddPartitionSpec> addPartitionSpecList : addPartitionSpecs.values())
        {
            alterationCount += addPartitionSpecList.size();
        }
        return alterationCount;
    }

    public int getDropPartitionCount()
    {
        int alterationCount = 0;
        for (List<String> dropPartitionSpecList : dropPartitionSpecs.values())
        {
            alterationCount += dropPartitionSpecList.size();
        }
        return alterationCount;
    }

    /**
     * Returns a new spec holding only this table's entries and the same cutoff. A table with no
     * entries yields a spec whose hasAlterations() is false.
     */
    public AlterPartitionsSpec getAlterPartitionsSpecForTable(String tableName)
    {
        AlterPartitionsSpec newAlterPartitionsSpec = new AlterPartitionsSpec();
        newAlterPartitionsSpec.cutoffTime = this.cutoffTime;

        List<AddPartitionSpec> addPartitionSpecList = addPartitionSpecs.get(tableName);
        if (addPartitionSpecList != null)
        {
            newAlterPartitionsSpec.addPartitionSpecs.put(tableName, addPartitionSpecList);
        }

        List<String> dropPartitionSpecList = dropPartitionSpecs.get(tableName);
        if (dropPartitionSpecList != null)
        {
            newAlterPartitionsSpec.dropPartitionSpecs.put(tableName, dropPartitionSpecList);
        }

        return newAlterPartitionsSpec;
    }

    public long getCutoffTime()
    {
        return cutoffTime;
    }

    /**
     * Returns the live map, so changes the caller makes alter this spec.
     */
    public Map<String, List<AddPartitionSpec>> getAddPartitionSpecs()
    {
        return addPartitionSpecs;
    }

    public Map<String, List<String>> getDropPartitionSpecs()
    {
        return dropPartitionSpecs;
    }
}
