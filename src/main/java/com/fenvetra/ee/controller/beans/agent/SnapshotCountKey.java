/*
 * Base snapshot-count key made of application, tier and node ids, with value equality and hashing
 * so it can key hash maps. matchesFilter accepts a key only when each of the filter's three id
 * lists is unset or contains the matching id. RSDCountKey builds on this for its own checks.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;

/**
 * Defines how we group counts for a snapshot.
 */

public class SnapshotCountKey
{
    private final long applicationComponentNodeId;
    private final long applicationComponentId;
    private final long applicationId;
    
    public SnapshotCountKey(long applicationId, long applicationComponentId, long applicationComponentNodeId)
    {
        this.applicationId = applicationId;
        this.applicationComponentId = applicationComponentId;
        this.applicationComponentNodeId = applicationComponentNodeId;
    }
    
    @Override
    public String toString()
    {        
        final String TAB = "    ";
        String retValue = "";
        
        retValue = "SnapshotCountKey ( "
            + "app:  = "      + this.applicationId + TAB
            + "tier: = "      + this.applicationComponentId + TAB
            + "node: = "      + this.applicationComponentNodeId;
         
        retValue = retValue + " )";
        
        return retValue;
    }

    @Override
    public int hashCode()
    {
        // Hashes in application, tier, node order with multiplier 31; equals compares the same
        // three fields.
        int result = Long.hashCode(applicationId);
        result = 31 * result + Long.hashCode(applicationComponentId);
        result = 31 * result + Long.hashCode(applicationComponentNodeId);

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so subclass keys never equal a base key.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        SnapshotCountKey other = (SnapshotCountKey) obj;
        if (other.applicationComponentNodeId != applicationComponentNodeId) {
            return false;
        }
        if (other.applicationComponentId != applicationComponentId) {
            return false;
        }
        if (other.applicationId != applicationId) {
            return false;
        }        
        return true;
    }

    /**
     * Example: a filter with application ids {5} and no tier or node lists matches every key whose
     * application id is 5.
     */
    public boolean matchesFilter(RequestSegmentDataFilter filter)
    {
        if (!match(filter.getApplicationComponentNodeIds(), applicationComponentNodeId)) {
            return false;
        }

        if (!match(filter.getApplicationComponentIds(), applicationComponentId)) {
            return false;
        }

        if (!match(filter.getApplicationIds(), applicationId)) {
            return false;
        }        
        return true;
    }
    
    /**
     * Protected static so subclasses reuse it for their own id lists. A non-empty list is scanned
     * linearly, e.g. {3, 7} accepts 7 and rejects 4.
     */
    protected static boolean match(long[] numList, long actualNum)
    {
        if (numList == null || numList.length == 0)
            return true;    /* "match all" special case */
        
        for (long num : numList)
        {
            if (num == actualNum)
                return true;
        }
        return false;
    }
}
