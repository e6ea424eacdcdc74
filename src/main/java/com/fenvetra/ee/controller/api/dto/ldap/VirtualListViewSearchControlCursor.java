/*
 * Adds offset-based paging state to the base LDAP cursor, and each constructor tags it as VIRTUAL.
 * It records the current offset, the offset for the next request and the total results reported,
 * all as plain ints stored without checks or any link between them.
 */
package com.fenvetra.ee.controller.api.dto.ldap;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class VirtualListViewSearchControlCursor extends LdapQueryCursor {
    protected int offset;
    protected int nextOffset;
    protected int totalResultsAvailable;

    /**
     * Leaves offset, nextOffset and totalResultsAvailable at 0.
     */
    public VirtualListViewSearchControlCursor() {
        super(LdapQueryCursorType.VIRTUAL);
    }

    /**
     * Sets only offset, so nextOffset, totalResultsAvailable and the inherited pageSize stay 0.
     */
    public VirtualListViewSearchControlCursor(int offset) {
        super(LdapQueryCursorType.VIRTUAL);
        this.offset = offset;
    }

    public VirtualListViewSearchControlCursor(int offset, int nextOffset, int totalResultsAvailable) {
        super(LdapQueryCursorType.VIRTUAL);
        this.offset = offset;
        this.nextOffset = nextOffset;
        this.totalResultsAvailable = totalResultsAvailable;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    public int getTotalResultsAvailable() {
        return totalResultsAvailable;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged; setCursorType
     * from the base class can still change the VIRTUAL tag.
     */
    public void setTotalResultsAvailable(int resultsCount) {
        this.totalResultsAvailable = resultsCount;
    }
}
