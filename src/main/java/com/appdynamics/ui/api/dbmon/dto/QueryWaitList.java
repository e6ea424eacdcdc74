/*
 * Pairs the top queries of a database with the wait states seen and, for each query, the time
 * spent in each state.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Map;

/**
 * Top queries of a database with the time each spent in each wait state.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryWaitList {

    private String[] waitStates;
    private DBQueryListEntry[] queries;
    /**
     * A nested map: the outer string key stands for a query and the inner key for a wait state. A
     * pair with no time recorded is simply a missing key, and no map is copied.
     */
    private Map<String, Map<String, Double>> waitTimeByQuery;

    public QueryWaitList() {
    }

    public String[] getWaitStates() {
        return waitStates;
    }

    public void setWaitStates(String[] waitStates) {
        this.waitStates = waitStates;
    }

    public DBQueryListEntry[] getQueries() {
        return queries;
    }

    public void setQueries(DBQueryListEntry[] queries) {
        this.queries = queries;
    }

    public Map<String, Map<String, Double>> getWaitTimeByQuery() {
        return waitTimeByQuery;
    }

    public void setWaitTimeByQuery(Map<String, Map<String, Double>> waitTimeByQuery) {
        this.waitTimeByQuery = waitTimeByQuery;
    }
}
