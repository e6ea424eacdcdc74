/*
 * A data collector config for SQL calls that combines a string match, a statement type to exclude,
 * ids of unresolved backend calls, per-invocation gatherer settings and a query text, on top of
 * the base gatherer settings. All fields start null and are stored as given.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.SQLStatementType;

/**
 * A data collector that reads the parameters of SQL calls.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SQLDataGathererConfig extends ADataGathererConfig {
    private static final long serialVersionUID = 1L;

    private StringMatch match;
    /**
     * Holds one statement type, so only a single type can be excluded at a time.
     */
    private SQLStatementType excludeType;
    /**
     * Boxed Long elements, so the array may hold null entries, unlike a long array.
     */
    private Long[] unresolvedBackendCallInfoIds;
    /**
     * Stored and returned by reference, like the id array above.
     */
    private MethodInvocationDataGathererConfig[] methodDataGathererConfigs;
    private String sqlQuery;

    public SQLDataGathererConfig() {
    }

    public StringMatch getMatch() {
        return match;
    }

    public void setMatch(StringMatch match) {
        this.match = match;
    }

    public SQLStatementType getExcludeType() {
        return excludeType;
    }

    public void setExcludeType(SQLStatementType excludeType) {
        this.excludeType = excludeType;
    }

    public Long[] getUnresolvedBackendCallInfoIds() {
        return unresolvedBackendCallInfoIds;
    }

    public void setUnresolvedBackendCallInfoIds(Long[] unresolvedBackendCallInfoIds) {
        this.unresolvedBackendCallInfoIds = unresolvedBackendCallInfoIds;
    }

    public MethodInvocationDataGathererConfig[] getMethodDataGathererConfigs() {
        return methodDataGathererConfigs;
    }

    public void setMethodDataGathererConfigs(MethodInvocationDataGathererConfig[] methodDataGathererConfigs) {
        this.methodDataGathererConfigs = methodDataGathererConfigs;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

}
