package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Business Transaction details of the database query filtered based on time, different columns 
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBQueryDetailsBTData
{
    /** Grouped text of the query */
    private String groupedQueryText;

    /** List of business transactions */
    private DBQueryListEntry[] btList;
    
    /** Node, Tier and Application Details  */
    private DBNodeTierAppEntry[] nodeTierAppEntries;
    
    /** Default constructor */
    public DBQueryDetailsBTData()
    {
        
    }

    /**
     * @return grouped text of the query
     */
    public String getGroupedQueryText()
    {
        return groupedQueryText;
    }

    /**
     * @param groupedQueryText grouped text of the query to be set.
     */
    public void setGroupedQueryText(String groupedQueryText)
    {
        this.groupedQueryText = groupedQueryText;
    }

    /**
     * @return List of business transactions
     */
    public DBQueryListEntry[] getBtList()
    {
        // Returns the stored array itself. It is null until set, so callers should check before
        // iterating.
        return btList;
    }

    /**
     * Set the list of business transactions
     * 
     * @param btList
     */
    public void setBtList(DBQueryListEntry[] btList)
    {
        // No copy is made, so the caller's array becomes this object's list.
        this.btList = btList;
    }

    /**
     * @return nodeTierAppEntries
     */
    public DBNodeTierAppEntry[] getNodeTierAppEntries()
    {
        // These entries are held separately from btList. Nothing here ties their order or length
        // to it.
        return nodeTierAppEntries;
    }

    /**
     * @param nodeTierAppEntries
     */
    public void setNodeTierAppEntries(DBNodeTierAppEntry[] nodeTierAppEntries)
    {
        this.nodeTierAppEntries = nodeTierAppEntries;
    }
}
