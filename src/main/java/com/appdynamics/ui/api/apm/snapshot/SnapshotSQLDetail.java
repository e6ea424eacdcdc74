/*
 * Pairs one SQL statement from an SQL detail with its call count, its target tier ID and a tier
 * name given by the caller, for display in the UI.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SQLStatementDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SQLDetail;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@TSCodeGen(exclude = true)
@UiCodeGen
public class SnapshotSQLDetail {
    private SQLStatementDetails sqlStatement;
    /**
     * Holds the numeric ID of the target tier, while toTierName holds its display name.
     */
    private long toTier;
    private int callCount;
    private String toTierName;

    /**
     * Takes toTierName from the caller instead of from sd. The name and the toTier ID therefore
     * match only if the caller resolved the name for that same ID.
     */
    public SnapshotSQLDetail(SQLDetail sd, String toTierName) throws ServerException {
        this.toTier = sd.getToTier();
        this.callCount = sd.getCallCount();
        this.sqlStatement = sd.getSqlStatement();
        this.toTierName = toTierName;
    }

    public SQLStatementDetails getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(SQLStatementDetails sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    public long getToTier() {
        return toTier;
    }

    public void setToTier(long toTier) {
        this.toTier = toTier;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public String getToTierName() {
        return toTierName;
    }

    public void setToTierName(String toTierName) {
        this.toTierName = toTierName;
    }

}
