/*
 * Builds one SQL SELECT over request segment summary rows from a RequestSegmentDataFilter, and
 * collects the named QueryParameter values that the SQL text refers to. build() resets the
 * parameter list and writes the select list. It optionally joins the properties table, then joins
 * the summary-column conditions and the property EXISTS conditions with AND into a WHERE clause,
 * and adds ordering and an optional limit. When the filter is not archived, the same query is run
 * against the regular tables too and both results are merged with UNION. getParameters and
 * getSearchQuery only hold results after build() has run, and each call to build() replaces both.
 */
package com.appdynamics.eventsvc.sql.rsd;

import com.appdynamics.eventsvc.sql.QueryParameter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RSDSearchQueryBuilder {
    /**
     * Each constant pairs the placeholder text put into the SQL with the label of the
     * QueryParameter bound to it. The colon form is used for single values. The parenthesized
     * angle-bracket form is used wherever an array is bound into an IN or NOT IN list.
     */
    public enum BindVariable {
        START_TIME(":start_time", "start_time"),
        END_TIME(":end_time", "end_time"),
        UXP("(<user_experience>)", "user_experience"),
        DDP("(<deep_dive_policy>)", "deep_dive_policy"),
        S_GUID("(<session_guid>)", "session_guid"),
        APP_ID("(<app_id>)", "app_id"),
        COMP_ID("(<comp_id>)", "comp_id"),
        NODE_ID("(<node_id>)", "node_id"),
        BT_ID("(<bt_id>)", "bt_id"),
        START_ID(":start_id", "start_id"),
        END_ID(":end_id", "end_id"),
        REQ_ID("(<req_id>)", "req_id"),
        DEDUP_ID("(<dedup_id>)", "dedup_id"),
        GUID("(<guid>)", "guid"),
        TIME_TAKEN_MILLIS(":time_taken_millis", "time_taken_millis"),
        SESSION_ID(":session_id", "session_id"),
        SECURITY_ID(":security_id", "security_id"),
        URL(":url", "url"),
        ERROR_TYPE(":error_type", "error_type"),
        ERROR_VAL("(<error_val>)", "error_val"),
        SEP_TYPE(":sep_type", "sep_type"),
        SEP_VAL("(<sep_val>)", "sep_val"),
        DCQN(":dcqn", "dcqn"),
        DCQV(":dcqv", "dcqv"),
        DCFT(":dcft", "dcft"),
        MAX_ROWS(":max_rows", "max_rows");
        
        private String bind;
        private String label;
        
        BindVariable(String bvar, String label) {
            this.bind = bvar;
            this.label = label;
        }
        
        public String bind() {
            return this.bind;
        }
        
        public String label() {
            return this.label;
        }
    }
    
    /**
     * An open prefix for a correlated subquery that matches a properties row on both request_id
     * and ts_ms. Every caller must append its own P condition and the closing parenthesis.
     */
    private static final String PROPERTY_EXISTS = "EXISTS (SELECT 1 FROM requestdata_archive_properties P WHERE P.request_id = S.id AND P.ts_ms = S.ts_ms AND ";

    private final RequestSegmentDataFilter rsdFilter;
    /**
     * Null until the first build(), which replaces it with a fresh list. searchQuery likewise
     * stays null until build() has run.
     */
    private ArrayList<QueryParameter> parameters;
    private String searchQuery;
    
    /**
     * Each filter field that is set adds one condition, joined through appendAnd. Where a value is
     * bound, a QueryParameter whose label matches the placeholder is added at the same time. With
     * no field set, the builder comes back empty and build() writes no WHERE for it.
     */
    private StringBuilder buildWhereClauseForSummaryTableSearch() {
        StringBuilder queryBuilder = new StringBuilder();

        if (rsdFilter.getRangeSpecifier() != null) {
            // This is the first possible condition, so it needs no leading AND. Both ends are
            // inclusive and are bound as epoch milliseconds through getTime(). The time range and
            // both of its dates must be non-null once a range specifier is present.
            queryBuilder.append("S.ts_ms >= ").append(BindVariable.START_TIME.bind()).append(" AND S.ts_ms <= ").append(BindVariable.END_TIME.bind());
            TimeRange timeRange = rsdFilter.getRangeSpecifier().getTimeRange();
            parameters.add(new QueryParameter(BindVariable.START_TIME.label(), timeRange.getStartTime().getTime()));
            parameters.add(new QueryParameter(BindVariable.END_TIME.label(), timeRange.getEndTime().getTime()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getUserExperience())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.request_user_experience IN ").append(BindVariable.UXP.bind());
            parameters.add(new QueryParameter(BindVariable.UXP.label(), rsdFilter.getUserExperience()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getDeepDivePolicy())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.deep_dive_policy IN ").append(BindVariable.DDP.bind());
            parameters.add(new QueryParameter(BindVariable.DDP.label(), rsdFilter.getDeepDivePolicy()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getDiagnosticSessionGuid())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.session_guid IN ").append(BindVariable.S_GUID.bind());
            parameters.add(new QueryParameter(BindVariable.S_GUID.label(), rsdFilter.getDiagnosticSessionGuid()));
        }

        // Boolean flags add fixed SQL text and bind no parameter.
        if (rsdFilter.isFirstInChain()) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.first_in_chain = true");
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getApplicationIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.application_id IN ").append(BindVariable.APP_ID.bind());
            parameters.add(new QueryParameter(BindVariable.APP_ID.label(), rsdFilter.getApplicationIds()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getApplicationComponentIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.application_component_id IN ").append(BindVariable.COMP_ID.bind());
            parameters.add(new QueryParameter(BindVariable.COMP_ID.label(), rsdFilter.getApplicationComponentIds()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getApplicationComponentNodeIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.node_id IN ").append(BindVariable.NODE_ID.bind());
            parameters.add(new QueryParameter(BindVariable.NODE_ID.label(), rsdFilter.getApplicationComponentNodeIds()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getBusinessTransactionIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.bt_id IN ").append(BindVariable.BT_ID.bind());
            parameters.add(new QueryParameter(BindVariable.BT_ID.label(), rsdFilter.getBusinessTransactionIds()));
        }
        // Excludes the ids held by the server cursor, for example ids already returned on an
        // earlier page, so that they are not returned again.
        if (needsIdExclusion()) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.id NOT IN ").append(BindVariable.DEDUP_ID.bind());
            parameters.add(new QueryParameter(BindVariable.DEDUP_ID.label(), rsdFilter.getServerCursor().getIdsToDeDuplicate()));
        }
        if (rsdFilter.isErrorOccured()) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.error_occured = true");
        }
        if (rsdFilter.isBadRequest()) {
            appendAnd(queryBuilder);
            // A bad request is one whose user experience is one of the three listed values or that
            // had an error. The OR is parenthesized so that it does not bind loosely with the
            // surrounding AND conditions.
            queryBuilder.append("( S.request_user_experience IN ('SLOW','VERY_SLOW','STALL') OR S.error_occured = true )");
        }
        // Zero or a negative value means no lower id bound; the end id below works the same way.
        // Both bounds are inclusive, so start 100 and end 200 keep ids 100 through 200.
        if (rsdFilter.getStartingRequestId() > 0L) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.id >= ").append(BindVariable.START_ID.bind());
            parameters.add(new QueryParameter(BindVariable.START_ID.label(), rsdFilter.getStartingRequestId()));
        }
        if (rsdFilter.getEndRequestId() > 0L) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.id <= ").append(BindVariable.END_ID.bind());
            parameters.add(new QueryParameter(BindVariable.END_ID.label(), rsdFilter.getEndRequestId()));
        }
        if (ArrayUtils.isNotEmpty(rsdFilter.getGuids())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.guid IN ").append(BindVariable.GUID.bind());
            parameters.add(new QueryParameter(BindVariable.GUID.label(), rsdFilter.getGuids()));
        }
        if (ArrayUtils.isNotEmpty(rsdFilter.getReqIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.id IN ").append(BindVariable.REQ_ID.bind());
            parameters.add(new QueryParameter(BindVariable.REQ_ID.label(), rsdFilter.getReqIds()));
        }
        if (rsdFilter.isDiagnosticSnapshot()) {
            appendAnd(queryBuilder);
            queryBuilder.append("(S.delayed_deep_dive = false AND S.has_snapshot = true)");
        }
        if (rsdFilter.isHasDeepDiveData()) {
            appendAnd(queryBuilder);
            queryBuilder.append("(S.has_snapshot = true)");
        }
        // A positive value keeps only requests that took at least that many milliseconds. Zero or
        // less leaves the duration unfiltered.
        if (rsdFilter.getExecutionTimeInMilis() > 0L) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.time_taken_millis >= ").append(BindVariable.TIME_TAKEN_MILLIS.bind());
            parameters.add(new QueryParameter(BindVariable.TIME_TAKEN_MILLIS.label(), rsdFilter.getExecutionTimeInMilis()));
        }
        if (StringUtils.isNotBlank(rsdFilter.getSessionId())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.session_id like ").append(BindVariable.SESSION_ID.bind());
            // The value is wrapped in % on both sides, so LIKE matches any column containing the
            // text. For example, the session id abc binds %abc%. The URL and security id filters
            // below do the same.
            parameters.add(new QueryParameter(BindVariable.SESSION_ID.label(), "%" + rsdFilter.getSessionId() + "%"));
        }
        if (StringUtils.isNotBlank(rsdFilter.getUserPrincipalId())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.security_id like ").append(BindVariable.SECURITY_ID.bind());
            parameters.add(new QueryParameter(BindVariable.SECURITY_ID.label(), "%" + rsdFilter.getUserPrincipalId() + "%"));
        }
        if (StringUtils.isNotBlank(rsdFilter.getUrl())) {
            appendAnd(queryBuilder);
            queryBuilder.append("S.url like ").append(BindVariable.URL.bind());
            parameters.add(new QueryParameter(BindVariable.URL.label(), "%" + rsdFilter.getUrl() + "%"));
        }

        return queryBuilder;
    }
    
    /**
     * Conditions on the properties rows; each property filter is matched against its own properties
     * row P. Each property filter binds a fixed type string
     * plus an IN list of property numbers.
     */
    private StringBuilder buildWhereClauseForPropertyTableSearch() {
        StringBuilder queryBuilder = new StringBuilder();

        // Nothing has been written to the builder yet, so the first EXISTS needs no AND. The
        // property type is bound as a fixed string and the error ids go into the IN list.
        if (ArrayUtils.isNotEmpty(rsdFilter.getErrorIDs())) {
            queryBuilder.append(PROPERTY_EXISTS).append("P.type = ").append(BindVariable.ERROR_TYPE.bind());
            parameters.add(new QueryParameter(BindVariable.ERROR_TYPE.label(), "Error IDs"));
            queryBuilder.append(" AND P.prop_num IN ").append(BindVariable.ERROR_VAL.bind()).append(")");
            parameters.add(new QueryParameter(BindVariable.ERROR_VAL.label(), rsdFilter.getErrorIDs()));
        }

        if (ArrayUtils.isNotEmpty(rsdFilter.getSepIds())) {
            appendAnd(queryBuilder);
            queryBuilder.append(PROPERTY_EXISTS).append("P.type = ").append(BindVariable.SEP_TYPE.bind());
            parameters.add(new QueryParameter(BindVariable.SEP_TYPE.label(), "SEP Ids"));
            queryBuilder.append(" AND P.prop_num IN ").append(BindVariable.SEP_VAL.bind()).append(")");
            parameters.add(new QueryParameter(BindVariable.SEP_VAL.label(), rsdFilter.getSepIds()));
        }

        // The name, value and collector-type parts all sit inside one EXISTS, so all of them must
        // hold on the same properties row. If none of them is set, no condition is added at all.
        if (rsdFilter.getDataCollectorFilter() != null) {
            StringBuilder dataCollectorFilterBuilder = new StringBuilder();
            if (rsdFilter.getDataCollectorFilter().getQuery() != null) {
                NameValuePair query = rsdFilter.getDataCollectorFilter().getQuery();
                if (StringUtils.isNotBlank(query.getName())) {
                    dataCollectorFilterBuilder.append("P.name = ").append(BindVariable.DCQN.bind());
                    parameters.add(new QueryParameter(BindVariable.DCQN.label(), query.getName()));
                }
                if (StringUtils.isNotBlank(query.getValue())) {
                    appendAnd(dataCollectorFilterBuilder);
                    dataCollectorFilterBuilder.append("P.value like ").append(BindVariable.DCQV.bind());
                    // The value is matched as a substring through LIKE with % on both sides, while
                    // the name must match exactly.
                    parameters.add(new QueryParameter(BindVariable.DCQV.label(), "%" + query.getValue() + "%"));
                }
            }
            if (rsdFilter.getDataCollectorFilter().getCollectorType() != null) {
                appendAnd(dataCollectorFilterBuilder);
                dataCollectorFilterBuilder.append("P.type = ").append(BindVariable.DCFT.bind());
                parameters.add(new QueryParameter(BindVariable.DCFT.label(), rsdFilter.getDataCollectorFilter().getCollectorType()));
            }
            if (dataCollectorFilterBuilder.length() > 0) {
                appendAnd(queryBuilder);
                queryBuilder.append(PROPERTY_EXISTS).append("( ").append(dataCollectorFilterBuilder).append(" ))");
            }
        }
        return queryBuilder;
    }
    
    /**
     * Writes the separator only when the builder already holds a condition, so no clause ever
     * begins with AND.
     */
    private void appendAnd(StringBuilder queryBuilder) {
        if (queryBuilder.length() > 0) {
            queryBuilder.append(" AND ");
        }
    }
    
    /**
     * The server cursor is checked for null before its id array is read. An empty array adds no
     * exclusion.
     */
    private boolean needsIdExclusion() {
        return rsdFilter.getServerCursor() != null && ArrayUtils.isNotEmpty(rsdFilter.getServerCursor().getIdsToDeDuplicate());
    }
    
    public String build() {
        // Resetting here stops a repeated build() from piling up duplicate bindings from an
        // earlier call.
        parameters = new ArrayList<>();
        StringBuilder queryBuilder = new StringBuilder();

        // The NULL aliases keep the same column list whether or not snapshot data is fetched.
        // RSDSummaryMapper can still read original_length and snapshot_data, and both UNION
        // branches keep the same shape.
        String fetchSnapshotData = rsdFilter.isNeedSnaphotData() ? "S.snapshot_data, S.original_length" : "NULL AS snapshot_data, NULL AS original_length";
        // DISTINCT is used with the properties join, since a request with several matching
        // property rows would otherwise come back once per row.
        String DISTINCT = rsdFilter.hasProps() ? "DISTINCT " : "";

        queryBuilder.append("SELECT ")
               .append(DISTINCT)
               .append("S.id, S.ts_ms, S.guid, S.node_id, S.application_component_id, ")
               .append("S.application_id, S.bt_id, S.first_in_chain, S.error_occured, S.error_summary, S.summary, ")
               .append("S.time_taken_millis, S.cpu_time_taken_millis, S.has_snapshot, S.call_chain, ")
               .append("S.unresolved_call_in_call_chain, S.async, S.local_id, ")
               .append("S.request_user_experience, S.session_guid, S.deep_dive_policy, S.delayed_deep_dive, ")
               .append("S.delayed_deep_dive_offset, S.exit_calls_data_truncated, S.exit_calls_data_truncated_message, ")
               .append("S.snapshot_exit_sequence, S.url, S.session_id, S.security_id, S.thread_id, S.thread_name, ")
               .append("S.warning_threshold, S.critical_threshold, S.stall_dump, S.local_time, ")
               .append(fetchSnapshotData)
               .append(" FROM requestdata_archive_summary S");


        if (rsdFilter.hasProps()) {
            queryBuilder.append(" JOIN requestdata_archive_properties P ").append(" ON ( S.id = P.request_id AND S.ts_ms = P.ts_ms )");
        }

        StringBuilder whereClauseForSummaryTableSearch = buildWhereClauseForSummaryTableSearch();
        if (rsdFilter.hasProps()) {
            StringBuilder whereClause = new StringBuilder();
            // This is only built when hasProps() is true, and it is joined to the summary
            // conditions with AND, adding the separator only when both parts are non-empty.
            StringBuilder whereClauseForPropertyTableSearch = buildWhereClauseForPropertyTableSearch();
            if (whereClauseForSummaryTableSearch.length() > 0) {
                whereClause.append(whereClauseForSummaryTableSearch);
            }
            if (whereClauseForPropertyTableSearch.length() > 0) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(whereClauseForPropertyTableSearch);
            }
            if (whereClause.length() > 0) {
                queryBuilder.append(" WHERE ").append(whereClause);
            }
        } else if (whereClauseForSummaryTableSearch.length() > 0) {
            queryBuilder.append(" WHERE ").append(whereClauseForSummaryTableSearch);
        }

        // Newest first, with id breaking ties between rows that have the same timestamp.
        queryBuilder.append(" ORDER BY S.ts_ms DESC, S.id DESC");
        
        // Inside the non-archived UNION, this limit applies to each branch on its own, before the
        // merge.
        if (rsdFilter.getMaxRows() > 0) {
            queryBuilder.append(" LIMIT ").append(BindVariable.MAX_ROWS.bind());
            parameters.add(new QueryParameter(BindVariable.MAX_ROWS.label(), rsdFilter.getMaxRows()));
        }
        if (rsdFilter.isArchived()) {
            this.searchQuery = queryBuilder.toString();
        } else {
            // Non-archived searches also query the regular tables and merge both result sets.
            String queryForRegularTable = queryBuilder.toString().replace("requestdata_archive", "requestdata");
            // The replace renames both tables, for example requestdata_archive_summary becomes
            // requestdata_summary. Both branches use the same placeholders, so one set of
            // parameters serves both. UNION also drops rows that are identical in both result
            // sets.
            this.searchQuery = "( " + queryForRegularTable + " ) UNION ( " + queryBuilder.toString() + " )";
            // The outer ORDER BY uses column names without the S alias, because that alias only
            // exists inside each parenthesized branch.
            this.searchQuery += " ORDER BY ts_ms DESC, id DESC";
            if (rsdFilter.getMaxRows() > 0) {
              // This text is the same as MAX_ROWS.bind(). With 50 as the maximum, each branch
              // returns up to 50 rows and the merged result is cut back to 50.
              this.searchQuery += " LIMIT :" + BindVariable.MAX_ROWS.label();
            }
        }

        return this.searchQuery;
    }

    /**
     * Lets bean tooling map the constructor argument to the rsdFilter property by name.
     */
    @ConstructorProperties({"rsdFilter"})
    public RSDSearchQueryBuilder(RequestSegmentDataFilter rsdFilter) {
        this.rsdFilter = rsdFilter;
    }
    
    /**
     * Returns the list the builder itself holds, which is null before build() has run.
     */
    public ArrayList<QueryParameter> getParameters() {
        return this.parameters;
    }

    public String getSearchQuery() {
        return this.searchQuery;
    }
}
