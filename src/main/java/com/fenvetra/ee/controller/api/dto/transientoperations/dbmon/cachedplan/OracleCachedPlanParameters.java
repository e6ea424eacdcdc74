/*
 * Carries the two strings that an Oracle cached-plan lookup uses, a query hash code and a plan
 * hash value. Both are kept as text with no parsing or validation, and both stay null until set.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.cachedplan;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class OracleCachedPlanParameters extends CachedPlanParameters {

    private static final long serialVersionUID = 1L;

    private String queryHashCode;
    private String queryPlanHashValue;

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public String getQueryPlanHashValue() {
        return queryPlanHashValue;
    }

    public void setQueryPlanHashValue(String queryPlanHashValue) {
        this.queryPlanHashValue = queryPlanHashValue;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes. The trailing super text is Object's
        // default class-name-and-hash form, since CachedPlanParameters does not override toString.
        final StringBuilder sb = new StringBuilder("OracleCachedPlanParameters{");
        sb.append("queryHashCode='").append(queryHashCode).append('\'');
        sb.append(", queryPlanHashValue='").append(queryPlanHashValue).append('\'');
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
