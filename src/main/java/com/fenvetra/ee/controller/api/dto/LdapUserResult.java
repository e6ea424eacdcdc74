/*
 * Holds one batch of user lookup results: an array of LDAPUser entries together with the
 * LdapQueryCursor returned with them.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ldap.LdapQueryCursor;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class LdapUserResult {

    private LdapQueryCursor cursor;
    private LDAPUser[] users;

    public LdapQueryCursor getCursor() {
        return cursor;
    }

    public void setCursor(LdapQueryCursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements changes this object too.
     */
    public LDAPUser[] getUsers() {
        return users;
    }

    public void setUsers(LDAPUser[] users) {
        this.users = users;
    }
}
