package com.fenvetra.ee.controller.api.dto.ldap;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * <p>
 * The type of LDAP cursor used for paging search results.
 * <br>
 * <b>Simple</b> uses <code>com.fenvetra.ee.controller.api.dto.ldap.SimplePagedResultsControlCursor</code>
 * <br>
 * <b>Virtual</b> uses <code>com.fenvetra.ee.controller.api.dto.ldap.VirtualListViewSearchControlCursor</code>
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum LdapQueryCursorType {
    /**
     * NONE is set by the no-arg LdapQueryCursor constructor. SIMPLE and VIRTUAL are set by the
     * subclass constructors.
     */
    NONE, SIMPLE, VIRTUAL
}
