package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Interface for fetching, deleting and archiving machine snapshots.
 */
@AS3CodeGen(exclude = true)
@Local
public interface IMachineSnapshotManager {

    /**
     * Returns the matching MachineSnapshot data summaries matching the snapshot filters
     * @param snapshotFilter
     * @return
     * @throws ServerException
     */
    public MachineSnapshotDataSummary[] getMachineSnapshots(MachineSnapshotFilter snapshotFilter)
            throws ServerException;
    

    /**
     * Returns 1 MachineSnapshot with populated call graph (if available) and all the filtered
     * request segments for the given machine snapshot Id
     * 
     * @param snapshotId
     * @param timeRangeSpecifier
     * @return MachibneSnapshot Data 
     * @throws ServerException
     */
    public MachineSnapshotData getMachineSnapshotDataById(long snapshotId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException;
    
    /**
     * Deletes the machine snapshots whose ids are specified
     * @param snapshotIds
     * @throws ServerException
     */
    public void deleteMachineSnapshotByIds(long[] snapshotIds) throws ServerException;
    
    /**
     * Archives all or rules the Machine Snapshots matching the criteria. Returns the number of snapshots which have been archived.
     * @param snapshotIds
     * @param timeRangeSpecifier
     * @return the number of snapshots which have been archived.
     * @throws ServerException
     */
    public int archiveMachineSnapshots(long[] snapshotIds,
			TimeRangeSpecifier timeRangeSpecifier)throws ServerException;

}
