/*
 * Carries one named entry of a database object's details: a name, the tabular QueryResult that
 * holds its value, and an optional hint for how to render it. A caller can supply a QueryResult
 * directly, wrap a single column and value in a one-row table, or turn an SQLException into such a
 * table so the error appears where the value would. rotateQueryResult replaces the stored table
 * with the rotated one that QueryResult produces. equals and hashCode use all three fields.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectdetails;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.DBObjectType;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.QueryResult;

import java.sql.SQLException;
import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectDetailsNameValue implements ITransientOperationResult  {
    private static final long serialVersionUID = -3171906813594917329L;

    /** Name*/
    private String name;

    /** Query Result for the name*/
    private QueryResult queryResult;

    /** Extra data about how to be rendered */
    private DBObjectType renderAsObjectType;

    public ObjectDetailsNameValue(String name, QueryResult queryResult) {
        this.name = name;
        this.queryResult = queryResult;
    }

    /**
     * Builds a one-row, one-column table: columnName is both the only entry in the column list and
     * the row's key, so looking up that column in the row gives columnValue.
     */
    public ObjectDetailsNameValue(String name, String columnName, String columnValue) {
        queryResult = new QueryResult();

        // Java forbids creating an array of a generic type, so a raw HashMap array is made and the
        // unchecked assignment is suppressed.
        @SuppressWarnings("unchecked")
        HashMap<String, String>[] table = new HashMap[1];

        table[0] = new HashMap<String, String>();
        table[0].put(columnName, columnValue);
        queryResult.setColumnNames(new String[] {columnName});
        queryResult.setTable(table);

        this.name = name;
    }

    /**
     * Reports the exception as an ordinary one-row value. The column is the fixed text about the
     * database throwing, and the value joins the exception's toString, its error code and its
     * SQLState, for example "..., errorCode = 942, SQLState = 42000". A null exception throws
     * NullPointerException at toString.
     */
    public ObjectDetailsNameValue(String name, SQLException sqlException) {
        this (name, "The database threw an exception", new StringBuilder(128).append(sqlException.toString()).
                append(", errorCode = ").append(sqlException.getErrorCode()).
                append(", SQLState = ").append(sqlException.getSQLState()).toString());

    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(QueryResult queryResult) {
        this.queryResult = queryResult;
    }

    public DBObjectType getRenderAsObjectType() {
        return renderAsObjectType;
    }

    public void setRenderAsObjectType(DBObjectType renderAsObjectType) {
        this.renderAsObjectType = renderAsObjectType;
    }

    /**
     * Throws NullPointerException if no QueryResult is set. Otherwise the field takes whatever
     * rotateQueryResults returns, so later getQueryResult calls see the rotated table.
     */
    public void rotateQueryResult() {
        queryResult = queryResult.rotateQueryResults();
    }

    /**
     * Each field is printed only when non-null, so with a null name the text has a comma right
     * after the brace.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("ObjectDetailsNameValue{");
        if (name != null) {
            sb.append("name='").append(name).append('\'');
        }
        if (queryResult != null) {
            sb.append(", queryResult=").append(queryResult);
        }
        if (renderAsObjectType != null) {
            sb.append(", renderAsObjectType=").append(renderAsObjectType.name());
        }
        sb.append('}');
        return sb.toString();
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ObjectDetailsNameValue)) {
            return false;
        }
        final ObjectDetailsNameValue other = (ObjectDetailsNameValue) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to accept only its own type.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$name = getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
            return false;
        }
        final Object this$queryResult = getQueryResult();
        final Object other$queryResult = other.getQueryResult();
        if (this$queryResult == null ? other$queryResult != null : !this$queryResult.equals(other$queryResult)) {
            return false;
        }
        final Object this$renderAsObjectType = getRenderAsObjectType();
        final Object other$renderAsObjectType = other.getRenderAsObjectType();
        if (this$renderAsObjectType == null ? other$renderAsObjectType != null : !this$renderAsObjectType.equals(other$renderAsObjectType)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ObjectDetailsNameValue;
    }

    /**
     * Each field multiplies the running value by 59 and adds its hash, or 43 for null. With all
     * three fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $queryResult = getQueryResult();
        result = result * PRIME + ($queryResult == null ? 43 : $queryResult.hashCode());
        final Object $renderAsObjectType = getRenderAsObjectType();
        result = result * PRIME + ($renderAsObjectType == null ? 43 : $renderAsObjectType.hashCode());
        return result;
    }
}
