/*
 * Holds one SQL statement's details with an int call count and a long toTier value, all stored as
 * given with no checks.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SQLStatementDetails;

import java.io.Serializable;

/**
 * A SQL statement called from a snapshot with its call count and target tier.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SQLDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private SQLStatementDetails sqlStatement;
    /**
     * Declared as an int, so counts above Integer.MAX_VALUE cannot be held; it starts at 0 and
     * nothing here increments it.
     */
    private int callCount;
    /**
     * Starts at 0 on a new instance.
     */
    private long toTier;

    public SQLStatementDetails getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(SQLStatementDetails sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public long getToTier() {
        return toTier;
    }

    public void setToTier(long toTier) {
        this.toTier = toTier;
    }

}
