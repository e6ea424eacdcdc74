/*
 * Holds paging state for a SIMPLE-type LDAP query cursor: a byte cookie and a flag telling whether
 * more results remain.
 */
package com.fenvetra.ee.controller.api.dto.ldap;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class SimplePagedResultsControlCursor extends LdapQueryCursor {
    protected byte[] cookie;
    /**
     * Stays false until a caller sets it.
     */
    protected boolean moreResultsAvailable;

    public SimplePagedResultsControlCursor() {
        super(LdapQueryCursorType.SIMPLE);
    }

    public SimplePagedResultsControlCursor(String cookie) {
        super(LdapQueryCursorType.SIMPLE);
        // A null string leaves the cookie null; otherwise getBytes encodes with the platform
        // default charset.
        this.cookie = cookie == null ? null : cookie.getBytes();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        // Keeps the caller's array reference, so later edits to that array show through getCookie.
        this.cookie = cookie;
    }

    public boolean isMoreResultsAvailable() {
        return moreResultsAvailable;
    }

    public void setMoreResultsAvailable(boolean moreResultsAvailable) {
        this.moreResultsAvailable = moreResultsAvailable;
    }
}
