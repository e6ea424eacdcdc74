package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * DTO for fetching list of db queries. 
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBQueryListRequestData extends DBRequestData 
{
    /** Type of the filter of query list. */
    private String filterBy;
    
    /** Term of the key for the filter selected. */
    private String termKey;

    /** Term of the value set for the termkey selected. */
    private String termValue;
    
    /** Array of ids of the wait state selected from the list. */
    private long[] waitStateIds;

    /** The snapshot guid. */
    private String snapshotGuid;

    /** The use time based correlation. */
    private boolean useTimeBasedCorrelation;

    /** The group ids. */
    private String []groupIds;

    /**
     * Instantiates a new dB query list request data.
     */
    public DBQueryListRequestData()
    {
        
    }
    
    /**
     * Instantiates a new dB query list request data.
     *
     * @param request the request
     */
    public DBQueryListRequestData(DBQueryListRequestData request)
    {
        // Base-class state is taken from the same request through the DBRequestData copy
        // constructor before the fields below are copied.
        super(request);
        // A null request throws NullPointerException here, unless the super constructor has
        // already failed on it.
        this.filterBy = request.filterBy;
        this.termKey = request.termKey;
        this.termValue = request.termValue;
        // This is a shallow copy. The wait state id array is shared, so changing an element in one
        // request changes it in the other.
        this.waitStateIds=request.waitStateIds;
        
        this.snapshotGuid = request.snapshotGuid;
        this.useTimeBasedCorrelation = request.useTimeBasedCorrelation;
        // The group id array is shared in the same way. Give a copy a new array instead of editing
        // this one if the two must differ.
        this.groupIds = request.groupIds;
    }
    
    /**
     * Gets the filters for queries to be shown.
     *
     * @return the filter by
     */
    public String getFilterBy()
    {
        return filterBy;
    }

    /**
     * Sets the filters for query list.
     *
     * @param filterBy the new filter by
     */
    public void setFilterBy(String filterBy)
    {
        this.filterBy = filterBy;
    }
    
    /**
     * Gets the term for the key for the filter selected.
     *
     * @return the term key
     */
    public String getTermKey()
    {
        return termKey;
    }

    /**
     * Sets the term for the key.
     *
     * @param termKey the new term key
     */
    public void setTermKey(String termKey)
    {
        this.termKey = termKey;
    }

    /**
     * Gets the term for the value for the filter selected.
     *
     * @return the term value
     */
    public String getTermValue()
    {
        return termValue;
    }

    /**
     * Sets the getTermValue().
     *
     * @param termValue the new term value
     */
    public void setTermValue(String termValue)
    {
        this.termValue = termValue;
    }
    
    /**
     * Gets the array of ids of the wait state selected from the list.
     * 
     * @return
     *     The ids of the selected wait states.
     */
    public long[] getWaitStateIds()
    {
        // Returns the array itself, which may also be held by copies of this request. It is null
        // until set.
        return waitStateIds;
    }
    
    /**
     * Sets the array of selected wait state ids.
     * 
     * @param waitStateIds
     *     The selected wait state ids.
     */
    public void setWaitStateIds(long[] waitStateIds)
    {
        // Stored by reference without copying, so later edits by the caller show through.
        this.waitStateIds = waitStateIds;
    }

    /**
     * Gets the snapshot guid.
     *
     * @return the snapshot guid
     */
    public String getSnapshotGuid()
    {
        return snapshotGuid;
    }

    /**
     * Sets the snapshot guid.
     *
     * @param snapshotGuid the new snapshot guid
     */
    public void setSnapshotGuid(String snapshotGuid)
    {
        this.snapshotGuid = snapshotGuid;
    }

    /**
     * Checks if is use time based correlation.
     *
     * @return true, if is use time based correlation
     */
    public boolean isUseTimeBasedCorrelation()
    {
        // False unless set, so time-based correlation is off on a new request.
        return useTimeBasedCorrelation;
    }

    /**
     * Sets the use time based correlation.
     *
     * @param useTimeBasedCorrelation the new use time based correlation
     */
    public void setUseTimeBasedCorrelation(boolean useTimeBasedCorrelation)
    {
        this.useTimeBasedCorrelation = useTimeBasedCorrelation;
    }

    /**
     * Gets the group ids.
     *
     * @return the group ids
     */
    public String[] getGroupIds()
    {
        // Returns the stored array, which copies made through the copy constructor can share.
        return groupIds;
    }

    /**
     * Sets the group ids.
     *
     * @param groupIds the new group ids
     */
    public void setGroupIds(String[] groupIds)
    {
        this.groupIds = groupIds;
    }

}
