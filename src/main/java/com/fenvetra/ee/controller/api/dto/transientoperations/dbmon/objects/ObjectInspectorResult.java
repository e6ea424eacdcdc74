/*
 * Collects one QueryResult per DBObject kind through addQueryResult, which creates the map on
 * first use. The map stays null until a non-null result is added. equals and hashCode treat that
 * null map as different from an empty one.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.QueryResult;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectInspectorResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1;

    /**
     * Keyed by DBObject. HashMap allows a null key, so adding with a null DBObject stores an entry
     * under null.
     */
    private HashMap<DBObject, QueryResult> queryResultMap;

    public ObjectInspectorResult() {
    }

    public HashMap<DBObject, QueryResult> getQueryResultMap() {
        return queryResultMap;
    }

    public void setQueryResultMap(HashMap<DBObject, QueryResult> queryResultMap) {
        this.queryResultMap = queryResultMap;
    }

    public void addQueryResult (final DBObject dbObject, final QueryResult queryResult) {
        // Null results are dropped without notice, so a kind with no result never appears as a
        // key.
        if (queryResult == null)  {
            return;
        }

        if (queryResultMap == null) {
            queryResultMap = new HashMap<DBObject, QueryResult>();
        }

        // Adding a second result for the same DBObject replaces the first.
        queryResultMap.put (dbObject, queryResult);
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("ObjectInspectorResult{");
        sb.append("queryResultMap=").append(queryResultMap);
        sb.append('}');
        return sb.toString();
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ObjectInspectorResult)) return false;
        final ObjectInspectorResult other = (ObjectInspectorResult) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$queryResultMap = getQueryResultMap();
        final Object other$queryResultMap = other.getQueryResultMap();
        if (this$queryResultMap == null ? other$queryResultMap != null : !this$queryResultMap.equals(other$queryResultMap)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ObjectInspectorResult;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $queryResultMap = getQueryResultMap();
        // A null map adds 43, giving 102, while an empty map adds 0, giving 59.
        result = result * PRIME + ($queryResultMap == null ? 43 : $queryResultMap.hashCode());
        return result;
    }
}
