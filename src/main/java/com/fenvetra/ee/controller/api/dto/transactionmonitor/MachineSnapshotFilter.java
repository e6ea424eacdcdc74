package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.Arrays;

/**
 * Defines select-parameters for retrieving machine snapshots.
 */
@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MachineSnapshotFilter implements SingularitySerializable {

    private long applicationId;
    private long[] machineIds;
    private TimeRangeSpecifier rangeSpecifier;
    private MachineSnapshotType[] snapshotTypes;
    private MachineSnapshotPolicyEventType[] policyEventTypes;
    private long startSnapshotId;
    private long endSnapshotId;
    private boolean archived;
    private int maxRows;

    public MachineSnapshotFilter() {

    }

    /**
     * Creates a copy of given snapshotFilterImpl so we dont keep shared reference.
     *
     * @param snapshotFilterImpl the filter to copy
     */
    public MachineSnapshotFilter(MachineSnapshotFilter snapshotFilterImpl) {
        this.applicationId = snapshotFilterImpl.getApplicationId();

        if (snapshotFilterImpl.getMachineIds() != null) {
            this.machineIds = new long[snapshotFilterImpl.getMachineIds().length];
            for (int i = 0; i < snapshotFilterImpl.getMachineIds().length; i++) {
                this.machineIds[i] = snapshotFilterImpl.getMachineIds()[i];
            }
        }
        
        // Uses copy() instead of sharing the source's range specifier, and keeps null as null.
        rangeSpecifier = snapshotFilterImpl.getRangeSpecifier() == null ? null : snapshotFilterImpl.getRangeSpecifier().copy();
        
        if (snapshotFilterImpl.getSnapshotTypes() != null) {
            this.snapshotTypes = new MachineSnapshotType[snapshotFilterImpl.getSnapshotTypes().length];
            for (int i = 0; i < snapshotFilterImpl.getSnapshotTypes().length; i++) {
                this.snapshotTypes[i] = snapshotFilterImpl.getSnapshotTypes()[i];
            }
        }
        // The copied array holds the same enum constants. Only the array container is new.
        if (snapshotFilterImpl.getPolicyEventTypes() != null) {
            this.policyEventTypes = new MachineSnapshotPolicyEventType[snapshotFilterImpl.getPolicyEventTypes().length];
            for (int i = 0; i < snapshotFilterImpl.getPolicyEventTypes().length; i++) {
                this.policyEventTypes[i] = snapshotFilterImpl.getPolicyEventTypes()[i];
            }
         }
        startSnapshotId = snapshotFilterImpl.getStartSnapshotId();
        endSnapshotId = snapshotFilterImpl.getEndSnapshotId();
        archived = snapshotFilterImpl.isArchived();
        maxRows = snapshotFilterImpl.getMaxRows();
    }    
    
    /**
     * The output omits startSnapshotId and endSnapshotId. Arrays.toString prints "null" for unset
     * arrays.
     */
    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append("Machine Snapshot Filter: [")
            .append(" Application id: ").append(applicationId)
            .append(", Machine ids: ").append(Arrays.toString(machineIds))
            .append(", TimeRange: ").append(rangeSpecifier)
            .append(", Snapshot Type: ").append(Arrays.toString(snapshotTypes))
            .append(", Policy Event Type: ").append(Arrays.toString(policyEventTypes))
            .append(", Archived Only: ").append(archived)
            .append(", Max number of results: ").append(maxRows)
            .append(" ]");
        return retVal.toString();
    }

    /**
     * This function checks if this filter is safe to cache, knowns which snapshot time is the latest in cache, and knows what's the maximum cached time.
     * @param currentTimeInMinutes the latest snapshot time in minutes
     * @param maximumCacheTimeInHours the maximum time kept in cache, in hours
     * @return true if the filter will work from cache
     */
    public boolean isCacheable(long currentTimeInMinutes, long maximumCacheTimeInHours) {
        // Checked before the range, so an archived or type-restricted filter is never cacheable,
        // whatever its time range.
        if (hasNonCacheableItems()) {
            return false;
        }

        // With no range specifier there is no start time to compare, so the filter is treated as
        // uncacheable.
        if (rangeSpecifier == null) {
            return false;
        }

        TimeRange timeRange = getRangeSpecifier().getTimeRange();
        // Integer division drops partial minutes. For example, 1,859,999 ms gives 30 minutes. Only
        // the start time is read. The range's end time plays no part here.
        int startTimeInMinutes = (int) (timeRange.getStartTime().getTime() / (1000 * 60));

        // Worked example: 24 hours is 1440 minutes. At minute 10,000, a start of 8,560 gives
        // exactly 1440 and passes, while 8,500 gives 1500 and fails. A start later than
        // currentTimeInMinutes gives a negative difference and passes.
        if (currentTimeInMinutes - startTimeInMinutes > maximumCacheTimeInHours * 60L) {
            return false;
        }

        return true;
    }

    /** 
     * This function verifies that no non cacheable values are in the filter
     * @return true if there are non cacheable values. False otherwise
     */
    public boolean hasNonCacheableItems() {
        // if we are looking for Archived Only
        if (archived) {
            return true;
        }

        // If we i.e. are looking at specific type of a snapshot
        if (snapshotTypes != null && snapshotTypes.length > 0) {
            return true;
        }

        return false;
    }
    
    /**
     * @return the applicationId
     */
    public long getApplicationId() {
        return applicationId;
    }

    /**
     * @param applicationId the applicationId to set
     */
    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
    
    /**
     * @return the machineIds
     */
    public long[] getMachineIds() {
        return machineIds;
    }

    /**
     * @param machineIds the machineIds to set
     */
    public void setMachineIds(long[] machineIds) {
        // Unlike the copy constructor, setters keep the caller's array reference.
        this.machineIds = machineIds;
    }
    
    /**
     * @return the rangeSpecifier
     */
    public TimeRangeSpecifier getRangeSpecifier() {
        return rangeSpecifier;
    }

    /**
     * @param rangeSpecifier the rangeSpecifier to set
     */
    public void setRangeSpecifier(TimeRangeSpecifier rangeSpecifier) {
        this.rangeSpecifier = rangeSpecifier;
    }

    /**
     * @return the snapshotTypes
     */
    public MachineSnapshotType[] getSnapshotTypes() {
        return snapshotTypes;
    }

    /**
     * @param snapshotTypes the snapshotTypes to set
     */
    public void setSnapshotTypes(MachineSnapshotType[] snapshotTypes) {
        this.snapshotTypes = snapshotTypes;
    }

    /**
     * @return the policyEventTypes
     */
    public MachineSnapshotPolicyEventType[] getPolicyEventTypes() {
        return policyEventTypes;
    }

    /**
     * @param policyEventTypes the policyEventTypes to set
     */
    public void setPolicyEventTypes(MachineSnapshotPolicyEventType[] policyEventTypes) {
        this.policyEventTypes = policyEventTypes;
    }

    /**
     * @return the startSnapshotId
     */
    public long getStartSnapshotId() {
        return startSnapshotId;
    }

    /**
     * @param startSnapshotId the startSnapshotId to set
     */
    public void setStartSnapshotId(long startSnapshotId) {
        this.startSnapshotId = startSnapshotId;
    }

    /**
     * @return the endSnapshotId
     */
    public long getEndSnapshotId() {
        return endSnapshotId;
    }

    /**
     * @param endSnapshotId the endSnapshotId to set
     */
    public void setEndSnapshotId(long endSnapshotId) {
        this.endSnapshotId = endSnapshotId;
    }

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

    /**
     * @return the maxRows
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * @param maxRows the maxRows to set
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
