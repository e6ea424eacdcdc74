/*
 * Holds LDAP paging state shared by the cursor variants: the cursor type in use and the page size.
 * Subclasses pass their own type to the one-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto.ldap;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class LdapQueryCursor {
    private LdapQueryCursorType cursorType;
    private int pageSize;

    /**
     * Defaults the type to NONE, and pageSize stays 0 until it is set.
     */
    public LdapQueryCursor() {
        this.cursorType = LdapQueryCursorType.NONE;
    }

    /**
     * Stores the type as given, with no null check.
     */
    public LdapQueryCursor(LdapQueryCursorType cursorType) {
        this.cursorType = cursorType;
    }

    public LdapQueryCursorType getCursorType() {
        return cursorType;
    }

    public void setCursorType(LdapQueryCursorType cursorType) {
        this.cursorType = cursorType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
