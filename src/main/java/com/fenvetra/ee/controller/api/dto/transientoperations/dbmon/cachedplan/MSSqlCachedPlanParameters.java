/*
 * Holds the values that locate an MSSql cached plan and a statement within it: a plan handle
 * string plus start and end offsets. Each accessor stores or returns its field as given, with no
 * checks. Unset offsets stay 0 and an unset handle stays null.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.cachedplan;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class MSSqlCachedPlanParameters extends CachedPlanParameters {
    private static final long serialVersionUID = 1L;

    private String queryPlanHandle;
    private int statementStartOffset;
    private int statementEndOffset;

    public String getQueryPlanHandle() {
        return queryPlanHandle;
    }

    public void setQueryPlanHandle(String queryPlanHandle) {
        this.queryPlanHandle = queryPlanHandle;
    }

    public int getStatementStartOffset() {
        return statementStartOffset;
    }

    public void setStatementStartOffset(int statementStartOffset) {
        this.statementStartOffset = statementStartOffset;
    }

    public int getStatementEndOffset() {
        return statementEndOffset;
    }

    public void setStatementEndOffset(int statementEndOffset) {
        this.statementEndOffset = statementEndOffset;
    }

    @Override
    public String toString() {
        // CachedPlanParameters does not override toString, so the appended super text is Object's
        // form: the class name, '@' and a hex hash. For example, handle "h" with offsets 0 and 10
        // gives MSSqlCachedPlanParameters{queryPlanHandle='h', statementStartOffset=0,
        // statementEndOffset=10} followed by that suffix.
        final StringBuilder sb = new StringBuilder("MSSqlCachedPlanParameters{");
        sb.append("queryPlanHandle='").append(queryPlanHandle).append('\'');
        sb.append(", statementStartOffset=").append(statementStartOffset);
        sb.append(", statementEndOffset=").append(statementEndOffset);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
