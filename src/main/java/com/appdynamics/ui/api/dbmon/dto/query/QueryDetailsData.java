package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The details of a query, used for displaying in the query details
 * tab in the DB Activity table.
 *
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryDetailsData {

    /**
     * Query details
     */
    private QueryDetail queryDetail;

    /**
     * returns whether the execution plan for this
     * query is supported for the given DB server type
     */
    private boolean executionPlanSupported;

    /**
     * Is this query a batch query?
     */
    private boolean batchQuery;

    /**
     * The sub query details are returned
     * only if this is a batch query
     */
    private QueryDetail[] subQueryDetails;

    public QueryDetail getQueryDetail() {
        return queryDetail;
    }

    public void setQueryDetail(final QueryDetail queryDetail) {
        this.queryDetail = queryDetail;
    }

    /**
     * This defaults to false until set, so an unset object reports the plan as unsupported.
     */
    public boolean isExecutionPlanSupported() {
        return executionPlanSupported;
    }

    public void setExecutionPlanSupported(final boolean executionPlanSupported) {
        this.executionPlanSupported = executionPlanSupported;
    }

    public boolean isBatchQuery() {
        return batchQuery;
    }

    public void setBatchQuery(boolean isBatchQuery) {
        this.batchQuery = isBatchQuery;
    }

    /**
     * This is null unless set explicitly. Nothing here ties it to batchQuery, so callers must
     * check for null even when isBatchQuery() returns true.
     */
    public QueryDetail[] getSubQueryDetails() {
        return subQueryDetails;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show through this
     * getter.
     */
    public void setSubQueryDetails(QueryDetail[] subQueryDetails) {
        this.subQueryDetails = subQueryDetails;
    }
}
