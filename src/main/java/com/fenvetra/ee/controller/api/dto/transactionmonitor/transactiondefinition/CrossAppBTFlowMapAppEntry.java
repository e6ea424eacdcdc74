package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DTO class representing the entries to be added to the Cross-App Flow Map
 *
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class CrossAppBTFlowMapAppEntry implements ICrossAppBTFlowMapAppEntry{
	
	private TransactionFlowItemIdentifier identifier;
	
	@Deprecated
	private BTExitPointStats[] exitPointStats;
	private TransactionStats syncStats;
	private TransactionStats asyncStats;
	
	private String flowMapEntryName;
	private boolean currentUserCanViewFlowMapEntry;
	
	/**
	 * Created non-empty so addExitStatsForSubEntry can call get without a null check. If
	 * setSubEntryVsExitStats is given null, that call fails.
	 */
	private Map<EntityDefinition, Collection<BTExitPointStats>> subEntryVsExitStats = new HashMap<EntityDefinition, Collection<BTExitPointStats>>();

	/**
	 * @return the identifier
	 */
	@Override
	public TransactionFlowItemIdentifier getIdentifier() {
		return identifier;
	}
	/**
	 * @param identifier the identifier to set
	 */
	@Override
	public void setIdentifier(TransactionFlowItemIdentifier identifier) {
		this.identifier = identifier;
	}
	/**
	 * @return the exitPointStats
	 */
	@Override
	public BTExitPointStats[] getExitPointStats() {
		return exitPointStats;
	}
	/**
	 * @param exitPointStats the exitPointStats to set
	 */
	@Override
	public void setExitPointStats(BTExitPointStats[] exitPointStats) {
		this.exitPointStats = exitPointStats;
	}
	/**
	 * @return the syncStats
	 */
	@Override
	public TransactionStats getSyncStats() {
		return syncStats;
	}
	/**
	 * @param syncStats the syncStats to set
	 */
	@Override
	public void setSyncStats(TransactionStats syncStats) {
		this.syncStats = syncStats;
	}
	/**
	 * @return the asyncStats
	 */
	@Override
	public TransactionStats getAsyncStats() {
		return asyncStats;
	}
	/**
	 * @param asyncStats the asyncStats to set
	 */
	@Override
	public void setAsyncStats(TransactionStats asyncStats) {
		this.asyncStats = asyncStats;
	}
	/**
	 * @return the flowMapEntryName
	 */
	@Override
	public String getFlowMapEntryName() {
		return flowMapEntryName;
	}
	/**
	 * @param flowMapEntryName the flowMapEntryName to set
	 */
	@Override
	public void setFlowMapEntryName(String flowMapEntryName) {
		this.flowMapEntryName = flowMapEntryName;
	}
	
	/**
	 * Whether the current user can view metric data for this entry.
	 * 
	 * @return whether the current user can view this entry
	 */
	@Override
	public boolean isCurrentUserCanViewFlowMapEntry() {
		return currentUserCanViewFlowMapEntry;
	}
	/**
	 * Sets whether the current user can view metric data for this entry.
     * 
	 * @see #isCurrentUserCanViewFlowMapEntry()
	 */
	@Override
	public void setCurrentUserCanViewFlowMapEntry(boolean currentUserCanViewFlowMapEntry) {
		this.currentUserCanViewFlowMapEntry = currentUserCanViewFlowMapEntry;
	}

    public Map<EntityDefinition, Collection<BTExitPointStats>> getSubEntryVsExitStats() {
        return subEntryVsExitStats;
    }

    /**
     * Replacing the map does not rebuild exitPointStats, so the flat array can then differ from
     * the map's contents.
     */
    public void setSubEntryVsExitStats(Map<EntityDefinition, Collection<BTExitPointStats>> subEntryVsExitStats) {
        this.subEntryVsExitStats = subEntryVsExitStats;
    }

    /**
     * Keeps two views in step. Stats go into the per-entity collection and are also appended to
     * the flat exitPointStats array. For example, 2 existing stats plus a call with 3 gives an
     * array of 5. Entries appear in call order, and repeated calls add duplicates. A null
     * exitStats fails at addAll.
     */
    public void addExitStatsForSubEntry(Collection<BTExitPointStats> exitStats, EntityDefinition entityDef) {
        Collection<BTExitPointStats> exitStatsList = subEntryVsExitStats.get(entityDef);

        if (exitStatsList == null) {
            exitStatsList = new ArrayList<BTExitPointStats>();
            subEntryVsExitStats.put(entityDef, exitStatsList);
        }

        exitStatsList.addAll(exitStats);

        List<BTExitPointStats> aggregateExitStats = new ArrayList<BTExitPointStats>();
        if (exitPointStats != null) {
            aggregateExitStats.addAll(Arrays.asList(exitPointStats));
        }
        aggregateExitStats.addAll(exitStats);
        // The array is rebuilt on every call, so each call copies everything added so far.
        exitPointStats = aggregateExitStats.toArray(new BTExitPointStats[aggregateExitStats.size()]);
    }

    /**
     * False both when the array was never set and when it is empty.
     */
    public boolean hasExitPointStats() {
        return exitPointStats != null && exitPointStats.length > 0;
    }
}
